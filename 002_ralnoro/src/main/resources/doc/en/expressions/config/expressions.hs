<?xml version='1.0' encoding='ISO-8859-1' ?>
<helpset version="2.0">
  <title>Expressions Help</title>
  <maps>
    <homeID>expressions.builder</homeID>
    <mapref location="map.jhm"/>
  </maps>
  <presentation default="true">
    <name>mainwindow</name>
    <size width="500" height="400"/>
    <title>Expressions Help</title>
  </presentation>
</helpset>
