-- Seed data of the sync-server stand-in (stubs/java/syncserver/SwingSyncServer.java).
CREATE TABLE sw_sys_company (
    company_ID INT PRIMARY KEY,
    companyCode VARCHAR(20) NOT NULL,
    name VARCHAR(100) NOT NULL,
    syncUrl VARCHAR(200) NOT NULL
);
INSERT INTO sw_sys_company VALUES (1, 'ISB', 'ISB Demo', '/Sync.asmx');
INSERT INTO sw_sys_company VALUES (2, 'NOSYNC', 'No Sync Company', '');

-- The tables that devices synchronise, in order; deviceFilter names the column that keeps a
-- device's own rows (the logged-in device's id), NULL for tables synchronised whole.
CREATE TABLE sw_sys_metaTable (
    metaTable_ID INT PRIMARY KEY,
    schemaTable VARCHAR(100) NOT NULL,
    deviceFilter VARCHAR(100)
);
INSERT INTO sw_sys_metaTable VALUES (1, 'sw_sys_metaTable', NULL);
INSERT INTO sw_sys_metaTable VALUES (2, 'sw_sys_company', NULL);
INSERT INTO sw_sys_metaTable VALUES (3, 'sw_sys_language', NULL);
INSERT INTO sw_sys_metaTable VALUES (4, 'sw_sys_device', 'device_ID');
INSERT INTO sw_sys_metaTable VALUES (5, 'sw_data_baseUser', NULL);
INSERT INTO sw_sys_metaTable VALUES (6, 'sw_data_baseUserTree', NULL);
INSERT INTO sw_sys_metaTable VALUES (7, 'sw_data_confNode', NULL);
INSERT INTO sw_sys_metaTable VALUES (8, 'sw_data_confElement', NULL);
INSERT INTO sw_sys_metaTable VALUES (9, 'sw_data_baseVariableGroup', NULL);
INSERT INTO sw_sys_metaTable VALUES (10, 'sw_data_baseVariable', NULL);
INSERT INTO sw_sys_metaTable VALUES (11, 'sw_data_basepreference', 'device_ID');

CREATE TABLE sw_sys_language (
    language_ID INT PRIMARY KEY,
    codeLanguage VARCHAR(10) NOT NULL
);
INSERT INTO sw_sys_language VALUES (1, 'EN');
INSERT INTO sw_sys_language VALUES (2, 'FR');

-- Devices log in with their name and the MD5 of their password (demo/demo, tab2/tab2pass)
CREATE TABLE sw_sys_device (
    device_ID INT PRIMARY KEY,
    baseUser_ID INT,
    company_ID INT NOT NULL,
    language_ID INT,
    name VARCHAR(100) NOT NULL,
    password VARCHAR(32) NOT NULL,
    passwordExpiry TIMESTAMP
);
INSERT INTO sw_sys_device VALUES (1, 1, 1, 1, 'demo', 'fe01ce2a7fbac8fafaed7c982a04e229', NULL);
INSERT INTO sw_sys_device VALUES (2, 2, 1, 2, 'tab2', '38494455520fb072366d45fa68697801', NULL);

CREATE TABLE sw_data_baseUserTree (
    baseusertree_ID INT PRIMARY KEY,
    parent_ID INT,
    label VARCHAR(100),
    conftree_ID INT
);
INSERT INTO sw_data_baseUserTree VALUES (1, NULL, 'Sales team', 1);

CREATE TABLE sw_data_baseUser (
    baseuser_ID INT PRIMARY KEY,
    CodeBaseuser VARCHAR(50) NOT NULL,
    supervisor INT,
    baseusertree_ID INT,
    structureNav INT
);
INSERT INTO sw_data_baseUser VALUES (1, 'DEMO', 0, 1, 0);
INSERT INTO sw_data_baseUser VALUES (2, 'TAB2', 1, 1, 1);

-- The menu tree: nodes, and the elements of each node ('NODE' opens targetConfnode_ID,
-- 'STATIC_FUNCTION' opens className, 'FORM' opens formXml)
CREATE TABLE sw_data_confNode (
    confnode_ID INT PRIMARY KEY,
    conftree_ID INT NOT NULL,
    parent_ID INT,
    CodeConfnode VARCHAR(50),
    codeAlias VARCHAR(50),
    label VARCHAR(100),
    position INT
);
INSERT INTO sw_data_confNode VALUES (1, 1, NULL, 'MAIN', 'main', 'Main menu', 1);
INSERT INTO sw_data_confNode VALUES (2, 1, 1, 'TOOLS', 'tools', 'Tools', 1);

CREATE TABLE sw_data_confElement (
    confelement_ID INT PRIMARY KEY,
    confnode_ID INT NOT NULL,
    elementType VARCHAR(20) NOT NULL,
    label VARCHAR(100),
    className VARCHAR(200),
    position INT,
    formXml CLOB,
    targetConfnode_ID INT
);
INSERT INTO sw_data_confElement VALUES (1, 1, 'NODE', 'Tools', NULL, 1, NULL, 2);
INSERT INTO sw_data_confElement VALUES (2, 1, 'FORM', 'Notes', NULL, 2, '<form><control type="TextBox" name="txtNote" x="16" y="16" width="280" height="40"></control></form>', NULL);
INSERT INTO sw_data_confElement VALUES (3, 2, 'STATIC_FUNCTION', 'Debug', 'oblaVex.swingDebug.SwingDebugView', 1, NULL, NULL);

CREATE TABLE sw_data_baseVariableGroup (
    basevariablegroup_ID INT PRIMARY KEY,
    CodeBasevariablegroup VARCHAR(50) NOT NULL
);
INSERT INTO sw_data_baseVariableGroup VALUES (1, 'DISPLAY');
INSERT INTO sw_data_baseVariableGroup VALUES (2, 'SYNC');

CREATE TABLE sw_data_baseVariable (
    basevariable_ID INT PRIMARY KEY,
    basevariablegroup_ID INT,
    CodeBasevariable VARCHAR(50) NOT NULL,
    value VARCHAR(200)
);
INSERT INTO sw_data_baseVariable VALUES (1, 1, 'mobileDoubleTapDelay', '0.3');
INSERT INTO sw_data_baseVariable VALUES (2, 1, 'treeViewDropToRootEnabled', '1');
INSERT INTO sw_data_baseVariable VALUES (3, 2, 'syncOnLogin', '1');

CREATE TABLE sw_data_basepreference (
    basepreference_ID INT AUTO_INCREMENT PRIMARY KEY,
    device_ID INT NOT NULL,
    moduleName VARCHAR(50),
    subModuleName VARCHAR(50),
    categoryName VARCHAR(50),
    varCode VARCHAR(100),
    varValue VARCHAR(1000)
);

-- Server-side only (not synchronised): sessions, and what devices send
CREATE TABLE sw_sys_session (
    sessionId VARCHAR(36) PRIMARY KEY,
    device_ID INT NOT NULL,
    connectionUUID VARCHAR(100),
    online BOOLEAN NOT NULL,
    lastUpdateDb TIMESTAMP
);
CREATE TABLE sw_sys_deviceInfo (
    device_ID INT NOT NULL,
    infoName VARCHAR(200),
    infoValue VARCHAR(2000)
);
CREATE TABLE sw_sys_gpsPosition (
    device_ID INT NOT NULL,
    latitude DOUBLE PRECISION,
    longitude DOUBLE PRECISION,
    positionDate VARCHAR(30)
);
CREATE TABLE sw_sys_event (
    event_ID INT AUTO_INCREMENT PRIMARY KEY,
    device_ID INT NOT NULL,
    eventName VARCHAR(200),
    eventValues VARCHAR(4000),
    prmString VARCHAR(4000),
    eventImageType VARCHAR(50),
    eventImageData CLOB,
    eventAuthor VARCHAR(200),
    eventQuestion VARCHAR(2000),
    eventAnswer VARCHAR(2000)
);
-- Tasks the server keeps for a device until its next synchronisation ('SaveUserInfo', 'ReloadShell')
CREATE TABLE sw_sys_deviceTask (
    device_ID INT NOT NULL,
    task VARCHAR(50) NOT NULL
);

-- The scripts that the shell's script manager runs by their code (such as the barcode scanner's connect,
-- disconnect and scan scripts): the SQL of a script runs on the local database, each :Name in it bound to
-- the local parameter of that name (the scanned value is :BarcodeScanner.BarcodeRead).
CREATE TABLE sw_data_script (
    CodeScript VARCHAR(50) PRIMARY KEY,
    sqlScript VARCHAR(4000) NOT NULL
);

-- Seed rows of the calendar list (to append to stubs/sync-server-seed.sql): the events, and a form of the
-- menu's root node (confnode_ID 1) that lists them. privacyLevel: 0 Public, 1 Private, 2 PrivateSomeoneElse.
CREATE TABLE sw_data_calendarEvent (
    calendarEvent_ID INTEGER PRIMARY KEY,
    startDate VARCHAR(19) NOT NULL,
    endDate VARCHAR(19),
    subject VARCHAR(200),
    privacyLevel INTEGER NOT NULL
);
INSERT INTO sw_data_calendarEvent VALUES (1, '2025-06-02 09:00:00', '2025-06-02 10:00:00', 'Weekly team meeting', 0);
INSERT INTO sw_data_calendarEvent VALUES (2, '2025-06-02 14:00:00', '2025-06-02 15:30:00', 'Customer visit: Dupont', 0);
INSERT INTO sw_data_calendarEvent VALUES (3, '2025-06-03 08:30:00', '2025-06-03 09:00:00', 'Dentist', 1);
INSERT INTO sw_data_calendarEvent VALUES (4, '2025-06-03 11:00:00', '2025-06-03 12:00:00', 'Salary review with Martin', 2);
INSERT INTO sw_data_calendarEvent VALUES (5, '2025-06-05 10:00:00', NULL, 'Delivery of the stock order', 0);
INSERT INTO sw_data_calendarEvent VALUES (6, '2025-06-05 16:00:00', '2025-06-05 17:00:00', 'Quarterly sales review', 0);
INSERT INTO sw_data_confElement (confelement_ID, confnode_ID, elementType, label, className, position, formXml, targetConfnode_ID)
VALUES (110, 1, 'FORM', 'Calendar', NULL, 110,
'<form><control type="CalendarList" name="calendarList" x="0" y="0" width="320" height="460"><![CDATA[<calendarList query="SELECT calendarEvent_ID AS primaryKey, startDate, endDate, subject, privacyLevel FROM sw_data_calendarEvent ORDER BY startDate"/>]]></control></form>',
NULL);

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

-- A form of the menu's first node showing the text controls, a button and a combo box
INSERT INTO sw_data_confElement (confelement_ID, confnode_ID, elementType, label, className, position, formXml, targetConfnode_ID) VALUES (701, 1, 'FORM', 'Controls', NULL, 70,
'<form>
<control type="TextBox" name="txtName" x="16" y="16" width="300" height="44"><![CDATA[<config><placeHolder>Name</placeHolder></config>]]></control>
<control type="TextBox" name="txtPassword" x="16" y="70" width="300" height="44"><![CDATA[<config><placeHolder>Password</placeHolder><password>true</password></config>]]></control>
<control type="TextBox" name="txtWeight" x="16" y="124" width="300" height="44"><![CDATA[<config><placeHolder>Weight</placeHolder><keyboardType>8194</keyboardType><displayMask>%.2f kg</displayMask></config>]]></control>
<control type="TextBoxMultiline" name="txtNotes" x="16" y="178" width="300" height="120"></control>
<control type="ComboBox" name="cbCountry" x="16" y="308" width="300" height="44"><![CDATA[<items hint="Country"><item key="FR">France</item><item key="DE">Germany</item><item key="IT">Italy</item></items>]]></control>
<control type="Button" name="btnBack" x="16" y="366" width="140" height="44"><![CDATA[<config><text>Back</text><model>1</model><action>Back</action><cornerTopLeft>6</cornerTopLeft><cornerTopRight>6</cornerTopRight><cornerBottomRight>6</cornerBottomRight><cornerBottomLeft>6</cornerBottomLeft></config>]]></control>
</form>', NULL);

-- Seed rows of the rich text editor: a form element of the menu showing a rich text editor
-- with content, on the menu's root node (confnode_ID 1).
INSERT INTO sw_data_confElement (confelement_ID, confnode_ID, elementType, label, className, position, formXml, targetConfnode_ID)
VALUES (120, 1, 'FORM', 'Rich text', NULL, 120,
'<form><control type="RichTextEditor" name="richText" x="0" y="0" width="360" height="480" maxLength="500"><![CDATA[<p>Welcome to the <b>rich text</b> editor.</p><ul><li>Select some text</li><li>then press a toolbar button</li></ul>]]></control></form>',
NULL);

-- Seed rows of the timer, the web browser and the shell node control (to append to stubs/sync-server-seed.sql
-- after stubs/seed-shell.sql): a form of the menu's root node (confnode_ID 1) showing a 3-second timer, a browser
-- on a page, one on an HTML file and one on a PDF (paths from the program's working folder: stubs/files/), and
-- the node control on the elements of the node of alias 'tools'.
INSERT INTO sw_data_confElement (confelement_ID, confnode_ID, elementType, label, className, position, formXml, targetConfnode_ID)
VALUES (130, 1, 'FORM', 'Timer and browsers', NULL, 130,
'<form><control type="Timer" name="timer" x="0" y="0" width="320" height="30"><![CDATA[<timer interval="3"/>]]></control>'
|| '<control type="WebBrowser" name="page" x="0" y="40" width="320" height="120"><![CDATA[<webBrowser url="https://example.org/"/>]]></control>'
|| '<control type="WebBrowser" name="htmlFile" x="0" y="170" width="320" height="120"><![CDATA[<webBrowser file="stubs/files/sample.html"/>]]></control>'
|| '<control type="WebBrowser" name="pdfFile" x="0" y="300" width="320" height="120"><![CDATA[<webBrowser file="stubs/files/sample.pdf"/>]]></control>'
|| '<control type="ShellNodeControl" name="tools" x="0" y="430" width="320" height="200"><![CDATA[<shellNodeControl codeAlias="tools"/>]]></control>'
|| '</form>',
NULL);

-- Seed of the tree view: a catalog whose categories are the nodes and whose products
-- are the leaves, the menu's form that shows it, and the drop zone to the root switched on.
CREATE TABLE sw_data_catalogItem (
    catalogitem_ID INTEGER PRIMARY KEY,
    parent_ID INTEGER,
    isNode INTEGER NOT NULL,
    label VARCHAR(100),
    icon VARCHAR(50)
);
INSERT INTO sw_data_catalogItem VALUES (1, NULL, 1, 'Food', 'TreeCategory');
INSERT INTO sw_data_catalogItem VALUES (2, NULL, 1, 'Beverages', 'TreeCategory');
INSERT INTO sw_data_catalogItem VALUES (3, 1, 1, 'Fruit', 'TreeCategory');
INSERT INTO sw_data_catalogItem VALUES (11, 2, 0, 'Water', 'TreeProduct');
INSERT INTO sw_data_catalogItem VALUES (12, 2, 0, 'Coffee', 'TreeProduct');
INSERT INTO sw_data_catalogItem VALUES (13, 3, 0, 'Banana', 'TreeProduct');
INSERT INTO sw_data_catalogItem VALUES (14, 3, 0, 'Apple', 'TreeProduct');
INSERT INTO sw_data_catalogItem VALUES (15, 1, 0, 'Bread', 'TreeProduct');
INSERT INTO sw_data_catalogItem VALUES (16, NULL, 0, 'Gift card', 'TreeProduct');

INSERT INTO sw_sys_metaTable (metaTable_ID, schemaTable) VALUES (90, 'sw_data_catalogItem');

INSERT INTO sw_data_confElement VALUES (90, 1, 'FORM', 'Catalog', NULL, 90, '<form code="CATALOG" label="Catalog"><control type="TreeView" name="catalogTree" x="0" y="0" width="360" height="560"><![CDATA[<treeView expandedByDefault="0" allowMultiSelection="1" activateDragAndDrop="1" mainSort="Asc" selectionMode="Both"><nodeQuery>SELECT catalogitem_ID AS id, parent_ID AS parentId, label, icon FROM sw_data_catalogItem WHERE isNode = 1</nodeQuery><leafQuery>SELECT catalogitem_ID AS id, parent_ID AS parentId, label, icon FROM sw_data_catalogItem WHERE isNode = 0</leafQuery></treeView>]]></control></form>', NULL);

INSERT INTO sw_data_baseVariable (basevariable_ID, basevariablegroup_ID, CodeBasevariable, value)
    SELECT 90, 1, 'treeViewDropToRootEnabled', '1' WHERE NOT EXISTS (SELECT 1 FROM sw_data_baseVariable WHERE CodeBasevariable = 'treeViewDropToRootEnabled');

-- The tables of the controls' forms are synchronised too
INSERT INTO sw_sys_metaTable VALUES (91, 'sw_data_script', NULL);
INSERT INTO sw_sys_metaTable VALUES (92, 'sw_data_calendarEvent', NULL);
INSERT INTO sw_sys_metaTable VALUES (93, 'sw_data_chartSale', NULL);

-- The scan log: a form of the menu connects the QR code scanner; its Scan button scans, the scan script
-- writes each code read into the log (the ':' inside the quotes is text, not a parameter), and the form
-- lists the log (pulled down, or when the form is opened again).
CREATE TABLE sw_data_scanLog (
    barcode VARCHAR(100),
    source VARCHAR(20)
);
INSERT INTO sw_sys_metaTable (metaTable_ID, schemaTable) VALUES (150, 'sw_data_scanLog');
INSERT INTO sw_data_script VALUES ('SCAN_LOG', 'INSERT INTO sw_data_scanLog (barcode, source) VALUES (:BarcodeScanner.BarcodeRead, ''form:Scan log'')');
INSERT INTO sw_data_confElement (confelement_ID, confnode_ID, elementType, label, className, position, formXml, targetConfnode_ID) VALUES (150, 1, 'FORM', 'Scan log', NULL, 150,
'<form barcodeScanner="QRCode" scriptOnScan="SCAN_LOG"><control type="Button" name="btnScan" x="16" y="16" width="140" height="44"><![CDATA[<config><text>Scan</text><model>1</model><action>Scan</action></config>]]></control>'
|| '<control type="UniSearchTable" name="scanLog" x="0" y="76" width="360" height="480"><![CDATA[<uniSearch key="scanLog"><query>SELECT rowid, barcode AS title, source AS detail FROM sw_data_scanLog</query></uniSearch>]]></control></form>', NULL);

-- The search table: the products that the thumbnails show, and the menu's form that shows them.
CREATE TABLE sw_data_product (
    product_ID INTEGER PRIMARY KEY,
    label VARCHAR(100) NOT NULL,
    price DOUBLE,
    stock INTEGER,
    picture VARCHAR(50)
);
INSERT INTO sw_data_product VALUES (1, 'Apple', 0.5, 120, 'ProductApple');
INSERT INTO sw_data_product VALUES (2, 'Banana', 0.3, 80, 'ProductBanana');
INSERT INTO sw_data_product VALUES (3, 'Water', 0.9, 300, 'ProductWater');
INSERT INTO sw_data_product VALUES (4, 'Coffee', 4.2, 25, 'ProductCoffee');
INSERT INTO sw_data_product VALUES (5, 'Bread', 1.1, 40, 'ProductBread');
INSERT INTO sw_data_product VALUES (6, 'Gift card', 20, 5, NULL);

INSERT INTO sw_sys_metaTable (metaTable_ID, schemaTable) VALUES (140, 'sw_data_product');

INSERT INTO sw_data_confElement (confelement_ID, confnode_ID, elementType, label, className, position, formXml, targetConfnode_ID) VALUES (140, 1, 'FORM', 'Products', NULL, 140,
'<form><control type="UniSearchTable" name="products" x="0" y="0" width="360" height="560"><![CDATA[<uniSearch key="products" selectionMode="Multiple" badgeText="{stock}"><query>SELECT product_ID, label AS title, price AS detail, picture AS image, stock FROM sw_data_product ORDER BY label</query></uniSearch>]]></control></form>', NULL);

-- The plugins that ExecutePlugin runs by their name: the SQL runs on this database, each ? bound to the
-- call's parameters (a ';' list) in order; the answer is its rows in CSV, or the count of rows changed.
CREATE TABLE sw_sys_plugin (
    pluginName VARCHAR(50) PRIMARY KEY,
    sqlPlugin VARCHAR(4000) NOT NULL
);
INSERT INTO sw_sys_plugin VALUES ('lowStock', 'SELECT label, stock FROM sw_data_product WHERE stock < ? ORDER BY stock');
