-- Seed rows of the rich text editor (issue 12): a form element of the menu showing a rich text editor
-- with content, on the menu's root node (confnode_ID 1).
INSERT INTO sw_data_confElement (confelement_ID, confnode_ID, elementType, label, className, position, formXml, targetConfnode_ID)
VALUES (120, 1, 'FORM', 'Rich text', NULL, 120,
'<form><control type="RichTextEditor" name="richText" x="0" y="0" width="360" height="480"><![CDATA[<p>Welcome to the <b>rich text</b> editor.</p><ul><li>Select some text</li><li>then press a toolbar button</li></ul>]]></control></form>',
NULL);
