<?xml version="1.0" encoding="UTF-8"?>
<!-- The test interface of StateMachineSignals.xsl: <Name>...Tst in the package's test package. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="StateMachineSignals.xsl"/>
  <xsl:param name="subpackage" select="'.test'"/>
  <xsl:param name="suffix" select="'Tst'"/>
</xsl:stylesheet>
