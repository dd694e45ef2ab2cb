-- Seed rows of the chart ([chart]): the sales that the chart forms show, and two FORM elements of the menu.
CREATE TABLE sw_data_chartSale (
    chartsale_ID INTEGER PRIMARY KEY,
    label VARCHAR(20) NOT NULL,
    amount DOUBLE,
    target DOUBLE
);
INSERT INTO sw_data_chartSale VALUES (1, 'January', 120, 150);
INSERT INTO sw_data_chartSale VALUES (2, 'February', 180, 150);
INSERT INTO sw_data_chartSale VALUES (3, 'March', 95, 150);
INSERT INTO sw_data_chartSale VALUES (4, 'April', 210, 150);
INSERT INTO sw_data_confElement (confelement_ID, confnode_ID, elementType, label, className, position, formXml, targetConfnode_ID) VALUES (100, 1, 'FORM', 'Sales chart', NULL, 100,
'<form><control type="Chart" name="salesChart" x="0" y="0" width="320" height="240"><![CDATA[<chart backgroundColor="1E2A38"><sqlQuery>SELECT chartsale_ID, label, amount, target FROM sw_data_chartSale ORDER BY chartsale_ID</sqlQuery><category name="Month" labelColumn="label"/><serie code="amount" label="Sales" displayValueOnClick="1" showAverageY="1"/><serie code="target" label="Target" type="LineWithMarks" color="EDC948"/></chart>]]></control><control type="Chart" name="salesShare" x="0" y="250" width="320" height="200"><![CDATA[<chart backgroundColor="1E2A38" hideLegend="1"><sqlQuery>SELECT chartsale_ID, label, amount FROM sw_data_chartSale ORDER BY chartsale_ID</sqlQuery><serie code="amount" type="Pie" displayValueOnClick="1"/></chart>]]></control></form>', NULL);
INSERT INTO sw_data_confElement (confelement_ID, confnode_ID, elementType, label, className, position, formXml, targetConfnode_ID) VALUES (101, 1, 'FORM', 'Sales chart without data', NULL, 101,
'<form><control type="Chart" name="noSales" x="0" y="0" width="320" height="240"><![CDATA[<chart><sqlQuery>SELECT chartsale_ID, label, amount FROM sw_data_chartSale WHERE amount IS NULL</sqlQuery><serie code="amount"/></chart>]]></control></form>', NULL);
