<?xml version="1.0" encoding="UTF-8"?>
<!-- The test state machine: the machine of StateMachine.xsl for the class <Name>ContextTest. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="StateMachine.xsl"/>
  <xsl:param name="suffix" select="'ContextTest'"/>
</xsl:stylesheet>
