-- Seed of the search table (issue search): the products that the thumbnails show, the menu's form that
-- shows them, the per-device preferences table of the search tables, and the double-tap delay (seconds)
-- when the seed has none.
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

CREATE TABLE IF NOT EXISTS sw_data_basepreference (
    basepreference_ID INTEGER PRIMARY KEY,
    device_ID INTEGER NOT NULL,
    moduleName VARCHAR(50),
    subModuleName VARCHAR(50),
    categoryName VARCHAR(50),
    varCode VARCHAR(100),
    varValue VARCHAR(1000)
);
INSERT INTO sw_sys_metaTable (metaTable_ID, schemaTable)
    SELECT 141, 'sw_data_basepreference' WHERE NOT EXISTS (SELECT 1 FROM sw_sys_metaTable WHERE schemaTable = 'sw_data_basepreference');

INSERT INTO sw_data_confElement (confelement_ID, confnode_ID, elementType, label, className, position, formXml, targetConfnode_ID) VALUES (140, 1, 'FORM', 'Products', NULL, 140,
'<form><control type="UniSearchTable" name="products" x="0" y="0" width="360" height="560"><![CDATA[<uniSearch key="products" selectionMode="Multiple" badgeText="{stock}"><query>SELECT product_ID, label AS title, price AS detail, picture AS image, stock FROM sw_data_product ORDER BY label</query></uniSearch>]]></control></form>', NULL);

INSERT INTO sw_data_baseVariable (basevariable_ID, basevariablegroup_ID, CodeBasevariable, value)
    SELECT 140, 1, 'mobileDoubleTapDelay', '0.3' WHERE NOT EXISTS (SELECT 1 FROM sw_data_baseVariable WHERE CodeBasevariable = 'mobileDoubleTapDelay');
