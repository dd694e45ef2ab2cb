-- Seed of the tree view (issue tree): a catalog whose categories are the nodes and whose products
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
