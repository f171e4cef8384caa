<?xml version="1.0" encoding="UTF-8"?>
<!-- A state machine description to <Name>StateInterface: the name of each state. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="subpackage" select="''"/>
  <xsl:param name="suffix" select="''"/>
  <xsl:template match="/stateMachine">
    <xsl:text>package </xsl:text><xsl:value-of select="concat(@package, $subpackage)"/><xsl:text>;&#10;&#10;</xsl:text>
    <xsl:text>/** The states of the state machine </xsl:text><xsl:value-of select="@name"/><xsl:text>. */&#10;</xsl:text>
    <xsl:text>public interface </xsl:text><xsl:value-of select="concat(@name, 'StateInterface', $suffix)"/><xsl:text>&#10;{&#10;</xsl:text>
    <xsl:for-each select="state">
      <xsl:text>    String </xsl:text><xsl:value-of select="translate(@name, 'abcdefghijklmnopqrstuvwxyz', 'ABCDEFGHIJKLMNOPQRSTUVWXYZ')"/>
      <xsl:text> = "</xsl:text><xsl:value-of select="@name"/><xsl:text>";&#10;</xsl:text>
    </xsl:for-each>
    <xsl:text>}&#10;</xsl:text>
  </xsl:template>
</xsl:stylesheet>
