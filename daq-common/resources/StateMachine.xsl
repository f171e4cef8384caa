<?xml version="1.0" encoding="UTF-8"?>
<!-- A state machine description to its SMC source: one map, each state with its transitions. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="suffix" select="''"/>
  <xsl:template match="/stateMachine">
    <xsl:variable name="map" select="concat(@name, $suffix, 'Map')"/>
    <xsl:text>// Generated from the description of </xsl:text><xsl:value-of select="@name"/><xsl:text>.&#10;</xsl:text>
    <xsl:text>%class </xsl:text><xsl:value-of select="concat(@name, $suffix)"/><xsl:text>&#10;</xsl:text>
    <xsl:text>%package </xsl:text><xsl:value-of select="@package"/><xsl:text>&#10;</xsl:text>
    <xsl:text>%start </xsl:text><xsl:value-of select="concat($map, '::', @start)"/><xsl:text>&#10;</xsl:text>
    <xsl:text>%map </xsl:text><xsl:value-of select="$map"/><xsl:text>&#10;%%&#10;</xsl:text>
    <xsl:for-each select="state">
      <xsl:variable name="state" select="@name"/>
      <xsl:value-of select="$state"/><xsl:text>&#10;{&#10;</xsl:text>
      <xsl:for-each select="../transition[@from = $state]">
        <xsl:text>    </xsl:text><xsl:value-of select="@signal"/><xsl:text>&#10;        </xsl:text>
        <xsl:value-of select="@to"/><xsl:text>&#10;        {}&#10;</xsl:text>
      </xsl:for-each>
      <xsl:text>}&#10;&#10;</xsl:text>
    </xsl:for-each>
    <xsl:text>%%&#10;</xsl:text>
  </xsl:template>
</xsl:stylesheet>
