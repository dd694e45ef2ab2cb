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
