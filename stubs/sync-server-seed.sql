-- Seed data of the sync-server stand-in (stubs/java/syncserver/SwingSyncServer.java).
CREATE TABLE sw_sys_company (
    company_ID INT PRIMARY KEY,
    companyCode VARCHAR(20) NOT NULL,
    name VARCHAR(100) NOT NULL,
    syncPath VARCHAR(100) NOT NULL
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
INSERT INTO sw_data_confNode VALUES (2, 1, 1, 'SALES', 'sales', 'Sales', 1);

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
INSERT INTO sw_data_confElement VALUES (1, 1, 'NODE', 'Sales', NULL, 1, NULL, 2);
INSERT INTO sw_data_confElement VALUES (2, 1, 'STATIC_FUNCTION', 'Debug', 'oblaVex.swingDebug.SwingDebugView', 2, NULL, NULL);
INSERT INTO sw_data_confElement VALUES (3, 1, 'STATIC_FUNCTION', 'Missing function', 'oblaVex.swingMissing.SwingMissingView', 3, NULL, NULL);
INSERT INTO sw_data_confElement VALUES (4, 2, 'FORM', 'Customer', NULL, 1, '<form code="CUSTOMER" label="Customer"></form>', NULL);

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
INSERT INTO sw_data_baseVariable VALUES (1, 1, 'mobileDoubleTapDelay', '300');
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
