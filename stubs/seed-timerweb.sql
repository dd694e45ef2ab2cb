-- Seed rows of the timer, the web browser and the shell node control (to append to stubs/sync-server-seed.sql
-- after stubs/seed-shell.sql): a form of the menu's root node (confnode_ID 1) showing a 3-second timer, a browser
-- on a page, one on an HTML file and one on a PDF (paths from the program's working folder: stubs/files/), and
-- the node control on the elements of the node of alias 'tools'.
INSERT INTO sw_data_confElement (confelement_ID, confnode_ID, elementType, label, className, position, formXml, targetConfnode_ID)
VALUES (130, 1, 'FORM', 'Timer, browser and node', NULL, 130,
'<form><control type="Timer" name="timer" x="0" y="0" width="320" height="30"><![CDATA[<timer interval="3"/>]]></control>'
|| '<control type="WebBrowser" name="page" x="0" y="40" width="320" height="120"><![CDATA[<webBrowser url="https://example.org/"/>]]></control>'
|| '<control type="WebBrowser" name="htmlFile" x="0" y="170" width="320" height="120"><![CDATA[<webBrowser file="stubs/files/sample.html"/>]]></control>'
|| '<control type="WebBrowser" name="pdfFile" x="0" y="300" width="320" height="120"><![CDATA[<webBrowser file="stubs/files/sample.pdf"/>]]></control>'
|| '<control type="ShellNodeControl" name="tools" x="0" y="430" width="320" height="200"><![CDATA[<shellNodeControl codeAlias="tools"/>]]></control>'
|| '</form>',
NULL);
