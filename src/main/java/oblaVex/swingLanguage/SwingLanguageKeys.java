/*
 * Maps each user-facing text key to a built-in English text. The keys are the enum constants, and
 * getDefaultTranslation turns one constant into its text. It switches on the constant itself,
 * stores the matching string literal in a local variable and returns it; a constant with no
 * matching arm gets the fixed fallback text instead. Nothing is stored between calls and no call
 * order is needed. Some texts contain %name% markers, which the method returns as they are, and
 * several end with a colon with nothing after it.
 */
package oblaVex.swingLanguage;

/**
 * The constants have no fields and no constructor, so each one holds only its name and ordinal.
 * Its English text lives only in the matching arm of the switch in getDefaultTranslation, not on
 * the constant, so adding or changing a key always means touching two places in this enum.
 */
public enum SwingLanguageKeys
{
	/**
	 * Declaration order sets ordinal() and the order of values(). The switch matches each arm by
	 * constant and not by position, so the list here and the arms below can be in different
	 * orders, as they are now. A constant can move within this list without its text changing.
	 */
	App_AllDayEvent,
	App_mgSyncPushError,
	App_mgUpdateHeaderError,
	App_mgServerError,
	App_lbLoginError,
	App_lbDBInitError,
	App_mgServerProcessingError,
	App_lbDBUpdateError,
	App_lbLogoutError,
	App_mgAddingRowError,
	App_mgAddHeaderError,
	App_mgImageAddRowError,
	App_mgAddNewDataRowError,
	App_mgGenericTableAddError,
	App_mgGenericTableClearingRowsError,
	App_mgGenericTableNewRowError,
	App_mgMainTableCreationError,
	App_mgGenericTableCreateError,
	App_mgImageTableCreationError,
	App_mgGenericError,
	App_mgExecuteQueryError,
	App_lbSyncExportError,
	App_mgFlushRowError,
	App_mgGenericTableFlushError,
	App_mgParsingDateError,
	App_lbSyncImportError,
	App_mgLoadConfigError,
	App_mgLoadNodeError,
	App_mgXmlParsingFailed,
	App_mgGenericTableError,
	App_mgReadHeaderError,
	App_mgFlushHeaderError,
	App_lbSysTableSyncError,
	App_mgSearchingRowToUpdateError,
	App_lbSendEventError,
	App_lbSyncStartError,
	App_lbGenericRowsSyncError,
	App_mgGenericRowsSyncError,
	App_lbDBServerVersionError,
	App_lbSaveUserInfoError,
	App_mgUpdatingRowError,
	App_mgUpdateRowGenericTableError,
	App_mgGenericTableUpdateError,
	App_mgImageUpdateRowError,
	App_lbSyncValidationError,
	App_ErrorCreateNewUser,
	App_lbDropboxCancelInstallError,
	App_lbDropboxNotInitError,
	App_mgMobileIntegrationError,
	App_mgServerIntegrationError,
	App_lbSqliteSyncError,
	App_mgDefaultError,
	/**
	 * name(), toString() and valueOf all use the identifier exactly as written, so renaming a
	 * constant changes the strings they give and accept. The matching case label must be renamed
	 * with it, or the switch no longer compiles because it names a constant that no longer exists.
	 */
	App_ApplicationCode,
	App_ApplicationName,
	App_mgApplicationNotFound,
	App_ApplicationNotInitialized,
	App_Applications,
	App_ApplicationFolder,
	App_mgConfirmClosing,
	App_mgRequestedFieldNotFilled,
	App_mgSavingMandatoryFields,
	App_SwingProxyAuto,
	App_Back,
	App_mgFilesExportList,
	App_CalendarImport,
	App_mgCall,
	App_Cancel,
	App_AdvancedSearch,
	App_mgFileCleaning,
	App_Close,
	App_mgCodeNotFoundError,
	App_CompanyCode,
	App_Connected,
	App_lbConnection,
	App_Connect,
	App_ConnectionString,
	App_CSVExport,
	App_CSVExport_NoData,
	App_SearchingData,
	App_Database,
	App_DbType,
	App_Day,
	App_DeleteApplication,
	App_DeleteDb,
	App_AskForCancelEditon,
	App_mgAskForSaveChanges,
	App_AskForSendingSMS,
	App_StopQuery,
	App_mgConfirmResumeSync,
	App_SwingProxyDomain,
	App_Downloading,
	App_AskForActivateNFC,
	App_mgEndOfProcessing,
	App_Erase,
	App_MapsDefaultError,
	App_mgFolderCleaningError,
	App_FilesCopyError,
	App_mgMainFileCutingError,
	App_mgFileDeletedError,
	App_mgFlushError,
	App_mgQueryGenerationError,
	App_mgInitTableError,
	App_mgLoadFieldDataError,
	App_mgOpenFileError,
	App_mgReadFileError,
	App_mgSaveUserInfoError,
	App_mgDecompressionError,
	App_mgUpdateTableError,
	App_mgUpdateRowError,
	App_mgWriteFileError,
	App_EventManagement,
	App_EventsSearching,
	App_Exit,
	App_mgFileExport,
	App_mgDisplayXmlParsingFailed,
	App_FilePath,
	App_Friday,
	App_GenerateFile,
	App_mgFileImport,
	App_mgWaitingStatus,
	App_mgSyncInit,
	App_lbDBInit,
	App_Language,
	App_List,
	App_Loading,
	App_lbSessionEnded,
	App_ManualTyping,
	App_MapsWaitingMessage,
	App_lbSyncRemainingTimeMinutes,
	App_Mode,
	App_Monday,
	App_Month,
	App_More,
	App_New,
	App_mgAlertExitApplication,
	App_No,
	App_NoData,
	App_mgNoQueryToExecute,
	App_mNoConfSurveySpecified,
	App_mgXmlDataNotDefined,
	App_mgConfSurveyDataNotFound,
	App_mgConfigurationError,
	App_NoDateSelected,
	App_mgNoExportFile,
	App_mgNoFileToImport,
	App_mgServerFolderNotEmpty,
	App_mgClientFolderNotEmpty,
	App_mgNoResultInList,
	App_NoHourSelected,
	App_NoValueSelected,
	App_mgNoDefaultActivatedTreeFoundForUser,
	App_mgNoTreeFoundInDatabase,
	App_SwingProxyNone,
	App_Note,
	App_mgNbFilesToExport,
	App_mgNbFilesToImport,
	App_OK,
	App_ErrorOpenDB,
	App_Password,
	App_ErrorLocalPassword,
	App_ReturnToLogin,
	App_PleaseWait,
	App_Port,
	App_lbSyncPrep,
	App_SwingProxyPassword,
	App_SwingProxyPort,
	App_SwingProxyUrl,
	App_SwingProxyLogin,
	App_mgSaveEmptyFile,
	App_lbSyncRemainingTime,
	App_RememberMe,
	App_RenameApplication,
	App_Saturday,
	App_ScenarioSelection,
	App_lbSearchBarHint,
	App_ExecuttingQuery,
	App_lbSyncRemainingTimeSeconds,
	App_mgServerFilesListRequest,
	App_ServiceAddress,
	App_mgImagesMissing,
	App_SwingProxySpecific,
	App_Standard,
	App_StoppingQuery,
	App_Sunday,
	App_ServerAddress,
	App_mgUpdateSyncSucess,
	App_lbSync,
	App_TakePictureFromlibrary,
	App_TakePictureWithCamera,
	App_NoTelephonyOnDevice,
	App_TreeNoCorrectParam,
	App_mgSyncUrlEmpty,
	App_mgFieldSettingError,
	App_mgStaticFunctionClassNameNotFound,
	App_mgStaticFunctionClassNameNotDefined,
	App_mgInputControlTypeNotDefined,
	App_mgEventNotFound,
	App_mgExportFolderError,
	App_mgFileDeleted,
	App_mgFunctionNotFound,
	App_mgHtmlDisplayOnlyWithNodeLayout,
	App_mgInvalidDocument,
	App_ReportNotSpecified,
	App_PluginError,
	App_mgProcessingCancelled,
	App_mgLanguageNotFound,
	App_mgNoRootNodeForTree,
	App_mgImageRowNotDefined,
	App_mgRowNotFound,
	App_mgScriptNotFound,
	App_mgSyncPrepError,
	App_mgElementNotFound,
	App_mgElementLinkedWithNothing,
	App_mgNodeNotFound,
	App_mgNoDocumentType,
	App_mgUnknownControl,
	App_mgUniSearchNotFound,
	App_ReportNotFound,
	App_mgDisplayXmlDataNotDefined,
	App_Thursday,
	App_Today,
	App_mgWebserviceTooManyErrors,
	App_Tools,
	App_Tuesday,
	App_lbReturnScreen,
	App_SwingProxyType,
	App_mgLotusNotesError,
	App_mgCompressionError,
	App_mgWebserviceError,
	App_mgFolderError,
	App_mgDataTableFillError,
	App_mgDataRowNotFoundInDatabase,
	App_mgConfFunctionNotDynamic,
	App_mgConfFunctionNotDefined,
	App_mgNoValidModelFound,
	App_mgFlushGenericTableError,
	App_UnknownDataFormat,
	App_SyncUrlUpdate,
	App_UpdateSyncUrl,
	App_lbDBUpdate,
	App_Use,
	App_UserAuthError,
	App_Username,
	App_Validate,
	App_InconsistendDB,
	App_Wednesday,
	App_Week,
	App_mgCallNumber,
	App_Yes,
	App_mgUserPasswordMissing,
	App_mgMustDoSearchBeforeRefresh,
	App_mgDeviceCalendarAbort,
	App_RegionalParamsInconsistent,
	App_GPSNotAvailable,
	App_GPSAskActivate,
	App_mgNoTreeToLoad,
	App_ScriptIDNotFound,
	App_NoAnswer,
	App_mgDatabaseDeleted,
	App_Debug,
	App_Query,
	App_Module,
	App_SearchDebug,
	App_DisplayType,
	App_Session,
	App_File,
	App_RowsNumber,
	App_DeleteFiles,
	App_FileSelectionPlaceholder,
	App_VariableSelectionPlaceholder,
	App_EnterQuery,
	App_EnterVariable,
	App_TableList,
	App_ExecuteQuery,
	App_WaitingMessage,
	App_Message,
	App_Description,
	App_mgDeleteFilesConfirm,
	App_mgDeleteFilesError,
	App_mgTableSelection,
	App_mgAskImageSource,
	App_ErrorLogin,
	App_ErrorPassword,
	App_DumpDB,
	App_None,
	App_DeleteApplicationError,
	App_NoApplicationDefined,
	App_SearchInCalendar,
	App_DeleteImage,
	App_DeleteImageConfirmation,
	App_SelectLanguage,
	App_NoLanguageDefined,
	App_mgLocalisationDenied,
	App_mgAccountDisabled,
	App_ErrorServerConfFile,
	App_mgErrorDbConnection,
	App_ErrorCopyDemoDB,
	App_ErrorIdMobile,
	App_ErrorLicence,
	App_ErrorMaintenance,
	App_ErrorSessionCreation,
	App_ErrorUserMobile,
	App_mgDemoVersion,
	App_Next,
	App_Previous,
	App_mgErrorSync,
	App_NewPassword,
	App_mgPasswordSaved,
	App_Delete,
	App_mgInsufficientMemory,
	App_mgUserNameMissing,
	App_mgOpenDb,
	App_LocationNotAllowed,
	App_PermissionDenied,
	App_LocationDeniedExplain,
	App_ImSure,
	App_ReTry,
	App_BluetoothNotAvailable,
	App_BluetoothNotActivated,
	App_BluetoothRequestPermission,
	App_MoreEvents,
	App_CompanyChooserTitle,
	App_CompanyChooserMainCompany,
	App_DynamicFields_NoData,
	App_GDPR_lbChangePassword,
	App_GDPR_legalMessageTitle,
	App_GDPR_legalMessage,
	App_GDPR_ChangePasswordTitle,
	App_GDPR_passwordWillExpireTitle,
	App_GDPR_passwordWillExpireMessage,
	App_GDPR_ErrorWrongCurrentPassword,
	App_GDPR_UnableToUpdateDeviceTable,
	App_GDPR_PasswordChangedSuccessfully,
	App_GDPR_PasswordExpiry,
	App_GDPR_lbContainAtLeastOneNumber,
	App_GDPR_lbContainAtLeastOneUppercase,
	App_GDPR_lbContainAtLeastOneLowercase,
	App_GDPR_lbDifferentThanCurrentPassword,
	App_GDPR_lbInvalidPassword,
	App_GDPR_lbMinimalLength,
	App_GDPR_lbNewPassword,
	App_GDPR_lbNewPasswordConfirmation,
	App_GDPR_lbOldPassword,
	App_GDPR_lbPasswordRule,
	App_GDPR_ChangePasswordWebserviceUnavailable,
	App_GDPR_lbInvalidePassword,
	App_GDPR_ForgetPasswordTitle,
	App_GDPR_RemindMeLater,
	App_GDPR_ChangeNow,
	App_CalendarEventBusy,
	App_TapAgainToLogout,
	App_LastSync,
	App_SyncFirstLoading,
	App_SyncStatusGetConfigVersion,
	App_SyncStatusGetConfigData,
	App_ErrorServerException,
	App_ErrorNoOverloadVersion,
	App_RichTextBox_SizeOverflow,
	App_UploadDb,
	App_DeviceFormat,
	App_DFAuto,
	App_DFSmartphone,
	App_DFTablet,
	App_UploadConnection,
	App_UploadDatabase,
	App_UploadSuccessfully,
	App_UploadError,
	App_PictureBoxPOIKeyAlreadyExists,
	App_CouldNotFoundPictureBoxPOIKey,
	App_BluetoothLEScanning,
	App_BluetoothLEDeviceSearch,
	App_BluetoothLEConnect,
	App_DontTranslateText,
	App_TreeViewToRoot,
	App_LockApplication,
	App_BiometricAuthentication,
	App_EnableBiometricAuthentication,
	App_DisableBiometricAuthentication,
	App_ConfirmEnableBiometricAuthentication,
	App_ConfirmDisableBiometricAuthentication,
	App_ConfirmYourIdentity,
	App_UseYourFingerprintToConfirmYourIdentity,
	App_SyncStatusPrepareNewDatabase,
	App_SyncStatusDownloadNewDatabase,
	App_mgSyncPrepareNewDatabaseError,
	App_mgSyncDownloadNewDatabaseError,
	App_mgSyncOutOfSpaceError,
	App_UniSearchBeginSearch,
	App_DisplayControlsOutline,
	App_UnknownAudioFormat,
	/**
	 * The semicolon after the last constant is required because the enum body goes on to declare a
	 * method. A new key goes before it and needs its own case arm in getDefaultTranslation, or
	 * that key returns the fallback text.
	 */
	App_Variable;

	/**
	 * Provides the internal translation of the enum value
	 * @return The internal translation of the enum value
	 */
	public final String getDefaultTranslation()
	{
		// This starting value is returned only when no arm matches, because the switch has no
		// default branch. A constant added to the list without a case arm still compiles and
		// quietly gets this text. For example, a new constant App_X with no arm would return
		// "LanguageKeys enum not found" on every call.
		String value = "LanguageKeys enum not found";
		// Inside an instance method `this` is never null, so switching on it cannot throw. The
		// labels are unqualified constant names, as Java requires in a switch on an enum. Each arm
		// assigns value and breaks, so only one arm runs and the order of the arms has no effect
		// on the result.
		switch (this)
		{
			// Each arm must end with break. Without it Java falls through into the next arm, which
			// would overwrite value. For example, dropping the break on this arm would make
			// App_EnableBiometricAuthentication return "Disable biometric authentication", taken
			// from the next arm, which then breaks.
			case App_EnableBiometricAuthentication: value = "Enable biometric authentication";break;
			case App_DisableBiometricAuthentication: value = "Disable biometric authentication";break;
			case App_ConfirmEnableBiometricAuthentication: value = "Would you like to enable biometric authentication?";break;
			case App_ConfirmDisableBiometricAuthentication: value = "Would you like to disable biometric authentication?";break;
			case App_ConfirmYourIdentity: value = "Confirm your identity";break;
			case App_UseYourFingerprintToConfirmYourIdentity: value = "Use your fingerprint to confirm your identity";break;
			case App_BiometricAuthentication: value = "Biometric authentication";break;
			case App_LockApplication: value = "Lock application";break;
			case App_DontTranslateText: value = "Don't translate text";break;
			case App_BluetoothLEScanning: value = "Scanning in progress";break;
			case App_BluetoothLEDeviceSearch: value = "Searching for devices...";break;
			case App_BluetoothLEConnect: value = "Connecting to the device...";break;
			case App_SyncStatusPrepareNewDatabase: value = "Prepare new database...";break;
			case App_SyncStatusDownloadNewDatabase: value = "Download new database...";break;
			case App_mgSyncPrepareNewDatabaseError: value = "An error has occurred while preparing the new database. Please try again.";break;
			case App_mgSyncDownloadNewDatabaseError: value = "An error has occurred while downloading the new database. Please try again.";break;
			case App_mgSyncOutOfSpaceError: value = "Not enough space available. Please remove unused files and try again";break;
			// The %key% marker is part of the returned literal. This method does not replace it,
			// so text shown exactly as returned displays the marker itself rather than the key.
			// The same holds for the marker in the "not found" text on the next arm.
			case App_PictureBoxPOIKeyAlreadyExists: value = "PictureBox POI key '%key%' already exists.";break;
			case App_CouldNotFoundPictureBoxPOIKey: value = "PictureBox POI key '%key%' not found.";break;
			// %error% here and %time% in the upload progress text are returned unreplaced, like
			// every %...% marker further down. The upload texts are separate arms; changing the
			// upload wording means editing each arm on its own.
			case App_UploadError: value = "An error occured while uploading the database (%error%).";break;
			case App_UploadSuccessfully: value = "The database has been successfully sent.";break;
			// %time% sits in the middle of the sentence. This text does not format the value, so
			// whatever string replaces the marker appears exactly as given. For example, "2 min."
			// would read "Upload the database, 2 min. remaining".
			case App_UploadDatabase: value = "Upload the database, %time% remaining";break;
			case App_UploadConnection: value = "Connection to the support center...";break;
			case App_DFTablet: value = "Tablet";break;
			case App_DFAuto: value = "Automatic";break;
			case App_DFSmartphone: value = "Smartphone";break;
			case App_DeviceFormat: value = "Device format";break;
			case App_UploadDb: value = "Upload the database to the support center";break;
			// This text holds two separate markers, %length% and %maxlength%, and both must be
			// replaced for a clean text. Replacing only the first with 120 would still show "Your
			// text has 120 characters, but must not exceed %maxlength% characters."
			case App_RichTextBox_SizeOverflow: value = "Your text has %length% characters, but must not exceed %maxlength% characters.";break;
			case App_ErrorNoOverloadVersion: value = "No overload version";break;
			case App_ErrorServerException: value = "Server Exception.";break;
			case App_SyncStatusGetConfigData:value = "Download new configuration...";break;
			case App_SyncStatusGetConfigVersion:value = "Get current configuration version...";break;
			case App_SyncFirstLoading:value = "First loading";break;
			// The space after the colon is part of the literal. A value appended directly, such as
			// "10:42", reads "Last sync: 10:42" without any extra space being added.
			case App_LastSync:value = "Last sync: ";break;
			case App_UnknownAudioFormat:value = "Unknown audio format";break;
			case App_UniSearchBeginSearch:value = "Please begin by doing a search.";break;
			case App_DisplayControlsOutline:value = "Display controls outline";break;
			case App_TapAgainToLogout:value = "Tap again to logout";break;
			case App_CalendarEventBusy: value="Private";break;
			case App_GDPR_ChangeNow: value = "Change now";break;
			case App_GDPR_RemindMeLater: value = "Remind me later";break;
			// App_GDPR_ForgetPasswordTitle, App_GDPR_ChangePasswordTitle and
			// App_GDPR_lbChangePassword all return "Change your password", but from three separate
			// arms. Changing the wording in one arm leaves the other two as they were.
			case App_GDPR_ForgetPasswordTitle: value = "Change your password";break;
			// The arm for App_GDPR_lbInvalidPassword a few lines down returns the identical text.
			// The two keys are separate constants with separate arms, so each must be edited on
			// its own.
			case App_GDPR_lbInvalidePassword: value = "the entered password is incorrect";break;
			case App_GDPR_ChangePasswordWebserviceUnavailable: value = "Password change service is not available.";break;
			// This is the only complete sentence among the password-rule texts. The arms after it
			// return lowercase fragments that start with a verb and have no subject, so they read
			// only as completions of this sentence.
			case App_GDPR_lbPasswordRule: value = "The new password must respect the following rule";break;
			case App_GDPR_lbOldPassword: value = "Current password";break;
			case App_GDPR_lbNewPasswordConfirmation: value = "Confirm the password";break;
			case App_GDPR_lbNewPassword: value = "New password";break;
			// %length% is returned unreplaced inside the fragment. It reads "contain at least 8
			// characters" only once 8 has been put in place of the marker. Like the fragments
			// around it, it begins in lowercase and ends without a full stop.
			case App_GDPR_lbMinimalLength: value = "contain at least %length% characters";break;
			case App_GDPR_lbInvalidPassword: value = "the entered password is incorrect";break;
			case App_GDPR_lbDifferentThanCurrentPassword: value = "be different from the current one";break;
			case App_GDPR_lbContainAtLeastOneLowercase: value = "contain at least one lowercase letter";break;
			case App_GDPR_lbContainAtLeastOneUppercase: value = "contain at least one uppercase letter";break;
			// This fragment and the uppercase, lowercase and "different" ones nearby have no
			// marker and no closing punctuation. A reworded version should keep the same form,
			// because nothing here adds a subject or a full stop.
			case App_GDPR_lbContainAtLeastOneNumber: value = "contain at least one digit";break;
			case App_GDPR_PasswordExpiry: value = "Your password has expired.";break;
			case App_GDPR_PasswordChangedSuccessfully: value = "Your password has been successfully changed.";break;
			case App_GDPR_UnableToUpdateDeviceTable: value = "An error occurred during the database update.";break;
			case App_GDPR_ErrorWrongCurrentPassword: value = "The given password is not correct. Please check your current password and retry.";break;
			// %days% sits inside "less than %days% day(s)". Because "(s)" covers both one and
			// many, the number can be put in as it is: 3 gives "less than 3 day(s)" and 1 gives
			// "less than 1 day(s)".
			case App_GDPR_passwordWillExpireMessage: value = "Your password will expire in less than %days% day(s). We invite you to change it through the toolbox.";break;
			case App_GDPR_passwordWillExpireTitle: value = "Your password will expire";break;
			case App_GDPR_ChangePasswordTitle: value = "Change your password";break;
			// One long literal with no markers and no \n breaks. Whatever displays it decides how
			// it wraps, since the returned string is a single line.
			case App_GDPR_legalMessage: value = "Individuals are entitled to a right of access to the information entered into this entry field. The information you are about to enter must be CONTEXT-RELEVANT. They must neither contain personal opinions, nor indications about the health, racial origin, political, philosophical, religious opinions, trade union membership or sexual or other orientation of the person concerned.";break;
			case App_GDPR_legalMessageTitle: value = "Precautions to take when collecting personal data";break;
			case App_GDPR_lbChangePassword: value = "Change your password";break;
			case App_DynamicFields_NoData: value = "No dynamic data";break;
			case App_CompanyChooserMainCompany: value = "Main company";break;
			case App_CompanyChooserTitle: value = "Choose the company you want to work with";break;
			case App_MoreEvents: value = "more...";break;
			case App_BluetoothRequestPermission: value = "Bluetooth permission is required for Socket Mobile.";break;
			case App_BluetoothNotActivated: value = "Bluetooth not enabled. Turn it on and try again.";break;
			case App_BluetoothNotAvailable: value = "Bluetooth not available on this device.";break;
			case App_ReTry: value = "Retry";break;
			case App_ImSure: value = "I'm sure";break;
			case App_LocationDeniedExplain: value = "Without permission to use your location, the app is unable to locate you on the map, nor offer you routes from your location. Are you sure you want to deny this permission ?";break;
			case App_PermissionDenied: value = "Permission denied";break;
			case App_LocationNotAllowed: value = "You are not allowed to use your location.";break;
			case App_mgOpenDb: value = "Opening the database";break;
			case App_mgUserNameMissing: value = "You have to enter your user name before validating.";break;
			case App_mgInsufficientMemory: value = "Insufficient memory to be able to display all the results.";break;
			case App_Delete:value = "Delete";break;
			case App_mgPasswordSaved:value = "Your new password has been saved.";break;
			// This returns the same text, "New password", as App_GDPR_lbNewPassword, but from a
			// separate arm. A wording change in one does not reach the other.
			case App_NewPassword:value = "New password";break;
			case App_mgErrorSync:value = "A network error occurred while syncing data. Check your Internet connection and try again later.";break;
			case App_Previous:value = "Previous";break;
			case App_Next:value = "Next";break;
			case App_mgDemoVersion:value = "This is a demo version. Please click here to access the the server.";break;
			case App_ErrorUserMobile:value = "Your user name is not configured as mobile. You can't use it with mobile device. Try to get another user name.";break;
			case App_ErrorSessionCreation:value = "Unable to create the session on the server. Please try again later.";break;
			case App_ErrorMaintenance:value = "Connection is impossible for the moment due to a server maintenance. Please try again later.";break;
			case App_ErrorLicence:value = "Licence is not valid on the server for your company. Try to get a new one.";break;
			case App_ErrorIdMobile:value = "The mobile ID is not valid with your user name. You're trying to connect to the server with wrong device and/or user name.";break;
			case App_ErrorCopyDemoDB:value = "An error occured while creating demo database file. Please restart application and try agin. If the problem persists, uninstall and reinstall the application.";break;
			case App_mgErrorDbConnection:value = "Database connection failed on the server. Try again later.";break;
			case App_ErrorServerConfFile:value = "Error reading configuration file on the server. Try again later.";break;
			case App_mgAccountDisabled:value = "This account has been disabled.";break;
			case App_mgLocalisationDenied:value = "Localisation permission is denied. Please active localisation in the settings.";break;
			case App_NoLanguageDefined:value = "No language defined";break;
			case App_SelectLanguage:value = "Select your language";break;
			case App_DeleteImageConfirmation:value = "Are you sure you want to delete the image ?";break;
			case App_DeleteImage:value = "Delete the image";break;
			case App_SearchInCalendar:value = "Search in calendar";break;
			case App_NoApplicationDefined:value = "No application has been defined. Please create a new one.";break;
			case App_DeleteApplicationError:value = "Error while deleting application. Please restart the application and try again.";break;
			// App_None and App_SwingProxyNone both return "None" from separate arms. Both must be
			// edited if the two labels are to stay the same.
			case App_None:value = "None";break;
			case App_DumpDB:value = "Dump database";break;
			case App_ErrorPassword:value = "Authentication failed. Check your password and try again.";break;
			case App_ErrorLocalPassword:value = "The database password differs from the server password. Please change your password.";break;
			case App_ErrorLogin:value = "Authentication failed. Check your user name and password and try again.";break;
			case App_mgAskImageSource:value = "How do you want to choose the picture?";break;
			case App_mgTableSelection:value = "Table selection";break;
			case App_mgDeleteFilesError:value = "An error occured during the deletion of one or more files.";break;
			case App_mgDeleteFilesConfirm:value = "Do you really want to delete all the debug files from the device?";break;
			case App_Description:value = "Description";break;
			case App_Message:value = "Message";break;
			// The \n escape splits the text into two lines. The ellipsis is a single Unicode
			// character, not three dots as in App_PleaseWait. That character comes through intact
			// only when the compiler reads this source file in the encoding it was saved in.
			case App_WaitingMessage:value = "Loading\nPlease wait…";break;
			case App_ExecuteQuery:value = "Execute the query";break;
			case App_TableList:value = "Tables list";break;
			case App_VariableSelectionPlaceholder:value = "Choose a group to filter:";break;
			case App_EnterQuery:value = "Please enter your query below:";break;
			case App_EnterVariable:value = "Please enter your variable below:";break;
			case App_FileSelectionPlaceholder:value = "No file selected";break;
			case App_DeleteFiles:value = "Delete files";break;
			case App_RowsNumber:value = "Rows number";break;
			case App_File:value = "File";break;
			case App_Session:value = "Session";break;
			case App_DisplayType:value = "Display";break;
			case App_SearchDebug:value = "Search";break;
			case App_Module:value = "Module";break;
			case App_Query:value = "Query";break;
			case App_Variable:value = "Variable";break;
			case App_Debug:value = "Debug";break;
			case App_mgDatabaseDeleted:value = "The database has been deleted";break;
			case App_NoAnswer:value = "No answer";break; 
			case App_ScriptIDNotFound:value = "Script ID not found";break;
			case App_mgNoTreeToLoad:value = "Tree loading error";break;
			case App_GPSAskActivate:value = "Do you want enable GPS ?";break;
			case App_GPSNotAvailable:value = "GPS not available on device";break;
			case App_RegionalParamsInconsistent: value = "Your regional parameters are inconsistent. Please check that the currency and numeric decimal separators are the same. If not, you could experience unexpected behavior.";break;
			case App_MapsDefaultError:value = "Error when getting map. Click here for more information.";break;
			case App_mgDeviceCalendarAbort:value = "You refused to sync your Outlook. No new item will be synchronized with your Outlook calendar.";break;
			case App_mgMustDoSearchBeforeRefresh:value = "You have to execute a first search before asking for an update of the results.";break;
			case App_mgUserPasswordMissing:value = "You have to enter your password before validating.";break;
			case App_Yes:value = "Yes";break;
			// The text has no marker for the number and no closing punctuation. The number itself
			// is never part of what this method returns for this key.
			case App_mgCallNumber:value = "Would you call the following number";break;
			case App_Week:value = "Week";break;
			case App_Wednesday:value = "Wednesday";break;
			case App_InconsistendDB:value = "Warning: The database is inconsistent";break;
			case App_Validate:value = "Validate";break;
			case App_Username:value = "Username";break;
			case App_UserAuthError:value = "User authentication error on the server.";break;
			case App_Use:value = "Use";break;
			case App_UpdateSyncUrl:value = "Update the sync URL";break;
			case App_SyncUrlUpdate:value = "Update of the synchronization address.";break;
			case App_UnknownDataFormat:value = "Unknown data format";break;
			case App_mgFlushGenericTableError:value = "Unable to save data. An error has occurred while registering the database (generic class to access the database).";break;
			// This text and the data-row texts just below end with "ID:" or "for the ID" and have
			// no marker, so the identifier is not in the returned string. App_mgInvalidDocument is
			// different: it places its identifier inside the sentence through %document_ID%.
			case App_mgNoValidModelFound:value = "Unable to load the form. No valid model has been found for the functionality with the ID:";break;
			case App_mgConfFunctionNotDefined:value = "Unable to load the form. No feature are defined.";break;
			case App_mgConfFunctionNotDynamic:value = "Unable to load the form. It is not set as a dynamic fonctionnality";break;
			case App_mgDataRowNotFoundInDatabase:value = "Unable to load the data. The database row is not found for the ID";break;
			case App_mgDataTableFillError:value = "Unable to load the data. An error has occurred while loading the database row for the ID";break;
			// This folder text, the compression text below and many others in this switch end with
			// a bare colon. The returned string stops at that colon, with no trailing space.
			case App_mgFolderError:value = "Unable to create the folder:";break;
			case App_mgWebserviceError:value = "Unable to contact the server. Please verify your Internet connection";break;
			case App_mgCompressionError:value = "Unable to compress the file:";break;
			case App_mgLotusNotesError:value = "Unable to access to Lotus Notes. Please verify if Lotus Notes is installed.";break;
			case App_SwingProxyType:value = "Type of proxy";break;
			case App_lbReturnScreen:value = "Turn your screen";break;
			case App_Tuesday:value = "Tuesday";break;
			case App_Tools:value = "Tools";break;
			case App_mgWebserviceTooManyErrors:value = "Too many errors has occurred while accessing to the webservice. Process stopped.";break;
			case App_Today:value = "Today";break;
			case App_Thursday:value = "Thursday";break;
			case App_mgDisplayXmlDataNotDefined: value = "The XML data of the configuration are not defined.";break;
			case App_ReportNotFound: value = "The XML configuration document is not found";break;
			// %codeXmlModel% is written in mixed case. Any replacement that finds markers by exact
			// text must match this spelling, including the capitals.
			case App_mgUniSearchNotFound: value = "The UniSearch with the display code model %codeXmlModel% was not found.";break;
			case App_mgUnknownControl: value = "The type of the requested component are not available:";break;
			case App_mgNoDocumentType: value = "The type of document was not found for the code";break;
			// %node%, %element% and %script% each appear once in their own text. A single
			// replacement fills each one; for example, with node N1 the text reads "The tree node
			// N1 was not found."
			case App_mgNodeNotFound: value = "The tree node %node% was not found.";break;
			case App_mgElementLinkedWithNothing: value = "The tree item is not attached to an action (display, feature, or script node).";break;
			case App_mgElementNotFound: value = "The tree item %element% was not found.";break;
			case App_mgSyncPrepError: value = "The sync is temporarly unavailable. Please try again later.";break;
			case App_mgScriptNotFound: value = "The Script %script% was not found.";break;
			case App_mgRowNotFound: value = "The row was not found in the generic table:";break;
			case App_mgImageRowNotDefined: value = "The row in the pictures datatable is not defined for the field:";break;
			case App_mgNoRootNodeForTree: value = "The root node of the tree is not defined.";break;
			case App_mgLanguageNotFound: value = "The requested language does not exist in database.";break;
			case App_mgProcessingCancelled: value = "The process has been cancelled.";break;
			case App_PluginError: value = "The plugin action as encountered an error";break;
			case App_ReportNotSpecified: value ="The identifier of the document definition is not defined";break;
			// %document_ID% mixes an underscore and an uppercase part, unlike most markers in this
			// switch, which are single lowercase words. An exact-text replacement has to use this
			// spelling.
			case App_mgInvalidDocument: value = "The ID %document_ID% asked for the document in the outbox has not a valid key.";break;
			case App_mgHtmlDisplayOnlyWithNodeLayout: value = "The HTML viewer can only be used in a single node screen.";break;
			case App_mgFunctionNotFound: value = "The function %function% was not found.";break;
			case App_mgFileDeleted: value = "The file has been deleted:";break;
			case App_mgExportFolderError: value = "The export folder doesn't exist:";break;
			case App_mgEventNotFound: value = "The event action was not found.";break;
			case App_mgInputControlTypeNotDefined: value = "The control type specified is not available in this version of the application. Screen control ID:";break;
			case App_mgStaticFunctionClassNameNotDefined: value = "The class name of the static functionality is not defined.";break;
			case App_mgStaticFunctionClassNameNotFound: value = "The class name of the static functionality does not exist in the application.";break;
			// Two markers appear in order: value, then field. With value 12 and field Qty, the
			// text reads "The assignment of the value 12 in the field Qty has failed." once both
			// are replaced.
			case App_mgFieldSettingError: value = "The assignment of the value %value% in the field %field% has failed.";break;
			case App_mgSyncUrlEmpty: value = "The address of the synchronization server is not available in the update file. Update can not be done.";break;
			case App_TreeNoCorrectParam: value = "The activation parameters are not set correctly for the code tree:";break;
			case App_NoTelephonyOnDevice: value = "Telephony feature is not supported on this device";break;
			case App_TakePictureWithCamera: value = "Take Photo With Camera";break;
			case App_TakePictureFromlibrary: value = "Take Photo From Library";break;
			case App_lbSync: value="Synchronization...";break;
			case App_mgUpdateSyncSucess: value = "Synchronization URL has been successfully updated";break;
			case App_TreeViewToRoot: value = "Place at the root";break;
			case App_ServerAddress:value = "Server address";break;
			case App_Sunday:value = "Sunday";break;
			case App_StoppingQuery:value = "Stopping the research...";break;
			case App_Standard:value = "Standard";break;
			case App_SwingProxySpecific:value = "Specific";break;
			case App_mgImagesMissing:value = "Some images are missing. Corresponding items have not been created.";break;
			case App_ServiceAddress:value = "Service address";break;
			case App_mgServerFilesListRequest:value = "Server asking for list of files to import in folder:";break;
			// The two remaining-time unit keys, this one and App_lbSyncRemainingTimeMinutes below,
			// return the bare abbreviations "sec." and "min." with no number and no leading space.
			// App_lbSyncRemainingTime returns "Remaining time:" with no trailing space.
			case App_lbSyncRemainingTimeSeconds:value = "sec.";break;
			case App_ExecuttingQuery:value = "Searching...";break;
			case App_lbSearchBarHint:value = "Search...";break;
			case App_ScenarioSelection:value = "Scenario selection";break;
			case App_Saturday:value = "Saturday";break;
			case App_RenameApplication:value = "Rename the application";break;
			case App_RememberMe:value = "Remember me";break;
			case App_lbSyncRemainingTime:value = "Remaining time:";break;
			case App_mgSaveEmptyFile:value = "Record of the empty file:";break;
			case App_SwingProxyLogin:value = "Proxy user";break;
			case App_SwingProxyUrl:value = "Proxy URL";break;
			case App_SwingProxyPort:value = "Proxy port";break;
			case App_SwingProxyPassword:value = "Proxy password";break;
			case App_lbSyncPrep:value = "Preparing the synchronization";break;
			case App_Port:value = "Port";break;
			case App_PleaseWait:value = "Please wait...";break;
			case App_ReturnToLogin:value = "Return to login screen";break;
			case App_Password:value = "Password";break;
			case App_ErrorOpenDB:value = "Errors occurred while loading the database. Data will be reloaded";break;
			case App_OK:value = "OK";break;
			case App_mgNbFilesToImport:value = "Number of files to import from the server:";break;
			case App_mgNbFilesToExport:value = "Number of files to export from the server:";break;
			case App_Note:value = "Note";break;
			case App_SwingProxyNone:value = "None";break;
			case App_mgNoTreeFoundInDatabase: value = "No tree has been found in the database.";break;
			case App_mgNoDefaultActivatedTreeFoundForUser: value = "No tree has been enabled for the current user. The first tree will be used by default. Please contact your technical support.";break;
			case App_NoValueSelected: value = "No selected value";break;
			case App_NoHourSelected: value = "No selected hour";break;
			case App_mgNoResultInList: value = "No result";break;
			case App_mgClientFolderNotEmpty: value = "No file will be imported because the local destination folder is not empty:";break;
			case App_mgServerFolderNotEmpty: value = "No file will be export because the server destination folder is not empty:";break;
			case App_mgNoFileToImport: value = "No file to import from the the server.";break;
			case App_mgNoExportFile: value = "No file to export to the server.";break;
			case App_NoDateSelected: value = "No date selected";break;
			case App_mgConfigurationError: value = "No datarow matching with the MirrorClient configuration ID was found.";break;
			case App_mgConfSurveyDataNotFound: value = "No data definition found for the form with the ID:";break;
			case App_mgXmlDataNotDefined: value = "No data defined";break;
			case App_mNoConfSurveySpecified: value = "No configuration specified for the survey.";break;
			case App_mgNoQueryToExecute: value = "No available query for execution in the UniSearch.";break;
			case App_NoData: value = "No available data.";break;
			case App_No: value = "No";break;
			case App_mgAlertExitApplication: value = "New updates are available for your application. You need to restart the application to take advantage of these updates.";break;
			// App_New returns "New application" rather than a bare "New". The shorter word is not
			// the text of any key in this switch.
			case App_New: value = "New application";break;
			// App_More returns lowercase "more" with no dots, while App_MoreEvents returns
			// "more..."; the two are separate keys with separate arms.
			case App_More: value = "more";break;
			case App_Month: value = "Month";break;
			case App_Monday: value = "Monday";break;
			case App_Mode: value = "Mode";break;
			case App_lbSyncRemainingTimeMinutes: value = "min.";break;
			case App_MapsWaitingMessage: value = "Map is loading. Please wait";break;
			case App_ManualTyping: value = "Manual typing...";break;
			case App_lbSessionEnded: value = "Logoff...";break;
			case App_Loading: value = "Loading";break;
			case App_List: value = "List";break;
			case App_Language: value = "Language";break;
			case App_lbDBInit: value = "Initializing the database...";break;
			case App_lbDBUpdate: value = "Updating the database...";break;
			case App_mgSyncInit: value = "Initialization of synchronization...";break;
			case App_mgWaitingStatus: value = "In waiting mode";break;
			case App_mgFileImport: value = "Import file:";break;
			case App_GenerateFile: value = "Generating file";break;
			case App_Friday: value = "Friday";break;
			case App_FilePath: value = "Files path";break;
			case App_mgDisplayXmlParsingFailed: value = "Failed to read the configuration.";break;
			case App_mgFileExport: value = "Export file:";break;
			case App_Exit: value = "Exit";break;
			case App_EventsSearching: value = "Events search";break;
			case App_EventManagement: value = "Events processing";break;
			case App_mgWriteFileError: value = "Error while writing from file:";break;
			case App_mgUpdateRowError: value = "Error while updating row in the generic table :";break;
			case App_mgUpdateTableError: value = "Error while updating data in the generic table :";break;
			case App_mgDecompressionError: value = "Error while uncompressing the file:";break;
			case App_mgSaveUserInfoError: value = "Error while saving the user informations in server database";break;
			case App_mgReadFileError: value = "Error while reading from file:";break;
			case App_mgOpenFileError: value = "Error while opening the file.";break;
			case App_mgLoadFieldDataError: value = "Error while loading the dictionary data. Field not found.";break;
			case App_mgInitTableError: value = "Error while initializing the generic table :";break;
			case App_mgQueryGenerationError: value = "Error while generating the query";break;
			case App_mgFlushError: value = "Error while flushing data in generic table :";break;
			case App_mgFileDeletedError: value = "Error while deleting the file:";break;
			case App_mgMainFileCutingError: value = "Error while cuting the main file :";break;
			case App_FilesCopyError: value = "Error while copying or moving file to the application folder:";break;
			case App_mgFolderCleaningError: value = "Error while cleaning the folder";break;
			case App_Erase: value = "Erase";break;
			case App_mgEndOfProcessing: value = "End of processing";break;
			case App_AskForActivateNFC: value = "Enable NFC ?";break;
			case App_Downloading: value = "Download in progress";break;
			case App_SwingProxyDomain: value = "Domain (optional)";break;
			case App_mgConfirmResumeSync: value = "Do you want to try to resume previous reload synchronization?";break;
			case App_DeleteApplication: value = "Delete the application";break;
			case App_DbType: value = "Database type";break;
			case App_Day: value = "Day";break;
			case App_Database: value = "Database";break;
			case App_SearchingData: value = "Data search";break;
			case App_CSVExport_NoData: value = "No data to export";break;
			case App_CSVExport: value = "CSV export";break;
			case App_ConnectionString: value = "Connection string";break;
			case App_Connect: value = "Log in";break;
			case App_lbConnection: value = "Connection in progress...";break;
			case App_Connected: value = "Connected";break;
			case App_CompanyCode: value = "Company code";break;
			// Two markers appear in one sentence. With code X1 and table Orders, the text reads
			// "Code X1 not found in datatable Orders." once both are replaced.
			case App_mgCodeNotFoundError: value = "Code %code% not found in datatable %table%.";break;
			case App_Close: value = "Close";break;
			// %NBDAY% is the only marker written fully in upper case. It is returned as it stands,
			// so the text reads "older than %NBDAY% day(s)" until a number such as 30 takes its
			// place.
			case App_mgFileCleaning: value = "Cleaning of archived files older than %NBDAY% day(s).";break;
			case App_AdvancedSearch: value = "Advanced search";break;
			case App_Cancel: value = "Cancel";break;
			case App_StopQuery: value = "Do you want to stop the research ?";break;
			// Both %sms% and %num% sit in one question, with the message text before the number. A
			// long message therefore ends up in the middle of the sentence, ahead of the number.
			case App_AskForSendingSMS: value = "Do you want to send the following SMS : %sms% to this number %num%";break;
			case App_AskForCancelEditon: value = "Do you really want to cancel the edition?";break;
			case App_DeleteDb: value = "Delete the database";break; 
			case App_mgAskForSaveChanges: value = "Do you want to save your changes?";break;
			case App_Applications: value = "Applications";break;
			case App_ApplicationFolder: value = "Applications folder";break;
			case App_ApplicationNotInitialized: value = "Application not initialized yet";break;
			case App_mgApplicationNotFound: value = "Application not found on the application server. Please try again later or manually enter the address of the synchronization server.";break;
			case App_ApplicationCode: value = "Application code";break;
			case App_ApplicationName: value = "Application name";break;
			// App_SwingProxyAuto and App_DFAuto both return "Automatic" from separate arms. A
			// change to one does not carry over to the other.
			case App_SwingProxyAuto: value = "Automatic";break;
			case App_Back: value = "Back";break;
			case App_mgFilesExportList: value = "Building list of files to export from folder:";break;
			case App_CalendarImport: value = "Calendar import";break;
			case App_mgCall: value = "Call";break;
			case App_mgConfirmClosing: value = "Are you sure you want to close the application?";break;
			case App_mgRequestedFieldNotFilled: value = "At least one required field was not filled. Please fill out all required fields before saving.";break;
			case App_mgSavingMandatoryFields: value = "At least, one mandatory field was not filled:";break;
			case App_mgLoadConfigError: value = "An error has occurred while loading the control configuration.";break;
			case App_mgMobileIntegrationError: value = "An integration error occurred on mobile.";break;
			case App_mgServerIntegrationError: value = "An integration error occurred on the server.";break;
			case App_lbSysTableSyncError: value = "An error has occurred while reloading the system data";break;
			case App_mgExecuteQueryError: value = "An error has occurred while executing the SQL query.";break;
			case App_mgParsingDateError: value = "An error has occurred while formatting the date.";break;
			case App_mgGenericTableClearingRowsError: value = "An error has occurred while clearing the rows.";break;
			case App_mgAddingRowError: value = "An error has occurred while adding an answer.";break;
			case App_mgAddHeaderError: value = "An error has occurred while adding the group of answer.";break;
			case App_mgReadHeaderError: value = "An error has occurred while reading the group of answer.";break;
			case App_mgFlushHeaderError: value = "An error has occurred while recording the group of answer.";break;
			case App_mgDefaultError: value = "An unmanaged exception has thrown.";break;
			case App_mgSyncPushError: value = "An error has occurred during the data synchronization.";break;
			case App_mgUpdateHeaderError: value = "An error has occurred during the update of the group of answer.";break;
			case App_mgServerError: value = "An error has occurred on server:";break;
			case App_lbLoginError: value = "An error has occurred on the server while identifying the user.";break;
			case App_lbDBInitError: value = "An error has occurred on the server while preparing the initialization of the database.";break;
			case App_mgServerProcessingError: value = "An error has occurred on the server while processing the request.";break;
			case App_lbDBUpdateError: value = "An error has occurred on the server while processing the update of the database.";break;
			case App_lbLogoutError: value = "An error has occurred on the server while trying to log out the user.";break;
			case App_mgAddNewDataRowError: value = "An error has occurred while adding the new row in the datatable (generic class to access the database).";break;
			case App_mgGenericTableNewRowError: value = "An error has occurred while creating a new row in the generic table";break;
			case App_mgGenericTableCreateError: value = "An error has occurred while creating the generic table";break;
			case App_mgGenericError: value = "An error has occurred while executing the script.";break;
			case App_lbSyncExportError: value = "An error has occurred while exporting the data.";break;
			case App_mgFlushRowError: value = "An error has occurred while flushing the data row.";break;
			case App_mgGenericTableFlushError: value = "An error has occurred while flushing the generic table";break;
			case App_lbSyncImportError: value = "An error has occurred while importing data.";break;
			case App_mgLoadNodeError: value = "An error has occurred while loading the node's Shell. The node ID was not specified or found from the specified code.";break;
			case App_mgXmlParsingFailed: value = "An error has occurred while parsing the XML file.";break;
			case App_mgGenericTableError: value = "An error has occurred while processing data.";break;
			case App_mgSearchingRowToUpdateError: value = "An error has occurred while searching the answer to update.";break;
			case App_lbSendEventError: value = "An error has occurred while sending the event to the database server.";break;
			case App_lbSyncStartError: value = "An error has occurred while starting the sync.";break;
			case App_lbGenericRowsSyncError: value = "An error has occurred while synchronizing generic data";break;
			case App_mgGenericRowsSyncError: value = "An error has occurred while synchronizing generic rows.";break;
			case App_lbDBServerVersionError: value = "An error has occurred while trying to find the version of the database on the server.";break;
			case App_lbSaveUserInfoError: value = "An error has occurred while trying to save the user informations on the server.";break;
			case App_mgUpdateRowGenericTableError: value = "An error has occurred while updating the datatable row (generic class to access the database).";break;
			case App_mgGenericTableUpdateError: value = "An error has occurred while updating the row in the generic table";break;
			case App_lbSyncValidationError: value = "An error has occurred while validating the data.";break;
			case App_ErrorCreateNewUser: value = "An error occured during the creation of the user account";break;
			case App_lbDropboxCancelInstallError: value = "Dropbox isn't correctly installed.";break;
			case App_lbDropboxNotInitError: value = "Dropbox isn't correctly initialized.";break;
			case App_lbSqliteSyncError: value = "An internal error has occurred while trying to access to the data";break;
			case App_mgGenericTableAddError: value = "An error has occurred while adding the row to the generic table";break;
			case App_mgMainTableCreationError: value = "An error has occurred while creating the datatable (generic class to access the database) for the entity";break;
			case App_mgImageTableCreationError: value = "An error has occurred while creating the pictures datatable (generic class to access the database) for the field:";break;
			case App_mgUpdatingRowError: value = "An error has occurred while updating an answer.";break;
			case App_mgImageUpdateRowError: value = "An error has occurred while updating the row in the pictures datatable for the field:";break;
			case App_mgImageAddRowError: value = "An error has occurred while adding the line in the pictures datatable for the field:";break;
			// App_AllDayEvent is the first constant declared, but its arm comes last. The position
			// of an arm is free, since every arm is matched by its constant name.
			case App_AllDayEvent:value = "All day long";break;
		}
		
		// value always holds a string literal at this point, either the fallback or the text
		// chosen by an arm. Literals are interned, so each call for the same constant returns the
		// same String instance; nothing is built, cached or changed.
		return value;
	}
}
