-- Seed rows of the shell: the menu tree 1 (the tree of a base user whose baseusertree_ID is 1).
-- Its root node (no parent) holds a node and a form; that node holds two static functions.
CREATE TABLE sw_data_confNode (
    confnode_ID INTEGER PRIMARY KEY,
    conftree_ID INTEGER NOT NULL,
    parent_ID INTEGER,
    CodeConfnode VARCHAR(50) NOT NULL,
    codeAlias VARCHAR(50),
    label VARCHAR(100) NOT NULL,
    position INTEGER NOT NULL
);
INSERT INTO sw_data_confNode VALUES (1, 1, NULL, 'MAIN', 'main', 'Main menu', 1);
INSERT INTO sw_data_confNode VALUES (2, 1, 1, 'TOOLS', 'tools', 'Tools', 1);

-- elementType: NODE opens targetConfnode_ID, STATIC_FUNCTION the class className, FORM the controls of formXml
CREATE TABLE sw_data_confElement (
    confelement_ID INTEGER PRIMARY KEY,
    confnode_ID INTEGER NOT NULL,
    elementType VARCHAR(20) NOT NULL,
    label VARCHAR(100) NOT NULL,
    className VARCHAR(200),
    position INTEGER NOT NULL,
    formXml VARCHAR(4000),
    targetConfnode_ID INTEGER
);
INSERT INTO sw_data_confElement VALUES (1, 1, 'NODE', 'Tools', NULL, 1, NULL, 2);
INSERT INTO sw_data_confElement VALUES (2, 1, 'FORM', 'Notes', NULL, 2, '<form><control type="TextBox" name="txtNote" x="16" y="16" width="280" height="40"></control></form>', NULL);
INSERT INTO sw_data_confElement VALUES (3, 2, 'STATIC_FUNCTION', 'Debug', 'oblaVex.swingDebug.SwingDebugView', 1, NULL, NULL);
INSERT INTO sw_data_confElement VALUES (4, 2, 'STATIC_FUNCTION', 'Reports', 'oblaVex.swingReport.SwingReportView', 2, NULL, NULL);
