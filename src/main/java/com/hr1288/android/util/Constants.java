/*
 * Shared constants: the service base address, page and method names, the SOAP namespace, Handler
 * message codes for logon results, preference file and key names, charset names and request codes.
 * They are compile-time constants, which javac inlines into referencing classes, so a changed
 * value reaches those classes only when they are recompiled.
 */
package com.hr1288.android.util;

public class Constants {

	public static final String HOME_URL = "http://3g.jobsite.example/";
	/**
	 * LogonTask appends this to HOME_URL to get the address it posts logon credentials to; the
	 * trailing slash on HOME_URL is what separates the two parts.
	 */
	public static final String Account_URL = "Account.asmx";
	public static final String Common_URL = "Common.asmx";
	public static final String SOAP_NAMESPACE = "http://tempuri.org/";
	public static final String JobSeeker_URL = "JobSeeker.asmx";
	public static final String Article_URL = "Article.asmx";
	public static final String Resume_URL = "Resume.asmx";
	/**
	 * Codes LogonTask sends to its Handler: logon_error when the reply has a non-empty error
	 * value, isLogon when it has none, and net_error on a null reply or any exception.
	 */
	public static final int logon_error = 10000;
	public static final int isLogon = 10001;
	public static final int net_error = 10002;

	public static final int LOGON_WAITING = 20000;

	/**
	 * Full page addresses on the same host as HOME_URL, unlike the relative *_URL names above.
	 */
	public static final String AboutUs_URL = "http://3g.jobsite.example/AndroidWeb/about_us.html";
	public static final String Help_URL = "http://3g.jobsite.example/AndroidWeb/cjwt.html";
	/**
	 * Preference file name; the PREF_KEY_* strings below are entry keys within stored preferences.
	 */
	public static final String PREF_FILE = "com.hr1288.android.prefs.xml";
	public static final String PREF_FIRSTLAUNCH_KEY = "isFirstLaunch";

	public static final String PREF_KEY_ACCOUNT = "logonaccount";
	public static final String PREF_KEY_PSW = "logonpsw";
	public static final String PREF_KEY_AUTOLOGON = "autologon";

	public static final String nullJobId = "00000000-0000-0000-0000-000000000000";

	/**
	 * Charset names in the form accepted by Java's String and byte conversion methods.
	 */
	public static final String CHAR_SET_UTF8 = "utf-8";
	public static final String CHAR_SET_GB2312 = "gb2312";
	public static final String C8812 = "HUAWEI C8812";
	/**
	 * Method name strings, each equal to its constant's identifier; twelve of them, RegUser,
	 * GetMyInfo, GetComplete, PreviewResume, GetPhotoBase64Str, GetLocation, UpRmAbstract,
	 * UpHeadIcon, GetSpecialty, GetEducationLevel, GetComputerLevel and GetAvailabilityDay, end in
	 * a space, and that space stays in any string built from or compared with them.
	 */
	public static final String DeleteProcess = "DeleteProcess";
	public static final String RegUser = "RegUser ";
	public static final String backCheck = "backCheck";
	public static final String GetMyInfo = "GetMyInfo ";
	public static final String GetComplete = "GetComplete ";
	public static final String UpAdditionInfo = "UpAdditionInfo";
	public static final String UpMyInfo = "UpMyInfo";
	public static final String GetParentFuntion = "GetParentFuntion";
	public static final String GetSubFuntion = "GetSubFuntion";
	public static final String GetIndustry = "GetIndustry";
	public static final String ComAllJob = "ComAllJob";
	public static final String FeedBack = "FeedBack";
	public static final String PreviewResume = "PreviewResume ";
	public static final String RefreshRm = "RefreshRm";
	public static final String DelNotify = "DelNotify";
	public static final String ComScanResume = "ComScanResume";
	public static final String SetConfidentialInfo = "SetConfidentialInfo";
	public static final String ApplyJobNO = "ApplyJobNO";
	public static final String ApplyJob = "ApplyJob";
	public static final String GetPhotoBase64Str = "GetPhotoBase64Str ";
	public static final String JobDetail = "JobDetail";
	public static final String CollectJob = "CollectJob";
	public static final String ComDetail = "ComDetail";
	public static final String DeleteRm = "DeleteRm";
	public static final String DelCollect = "DelCollect";
	public static final String GetLocation = "GetLocation ";
	public static final String UpEdu = "UpEdu";
	public static final String InterviewNotify = "InterviewNotify";
	public static final String UpRmAbstract = "UpRmAbstract ";
	public static final String UpHeadIcon = "UpHeadIcon ";
	public static final String GetSpecialty = "GetSpecialty ";
	public static final String UpJobTarget = "UpJobTarget";
	public static final String GetEducationLevel = "GetEducationLevel ";
	public static final String UpTrain = "UpTrain";
	public static final String UpExp = "UpExp";
	public static final String UpdateNotify = "UpdateNotify";
	public static final String QueryCollect = "QueryCollect";
	public static final String QueryApply = "QueryApply";
	public static final String UserLogin = "UserLogin";
	public static final String UpdatePwd = "UpdatePwd";
	public static final String InterviewcomList = "InterviewcomList";
	public static final String SearchJob = "SearchJob";
	public static final String GetSceneJobPostInfo = "GetSceneJobPostInfo";
	public static final String MyXingDa = "MyXingDa";
	public static final String JobGuide = "JobGuide";
	public static final String JobGuideDetail = "JobGuideDetail";
	public static final String GetComputerLevel = "GetComputerLevel ";
	public static final String GetAvailabilityDay = "GetAvailabilityDay ";
	public static final String LocalSearch = "LocalSearch";
	public static final String GetLocationNew = "GetLocationNew";
	public static final String JoinLocal = "JoinLocal";
	public static final String ResumeArgs = "ResumeArgs";
	/**
	 * Hex request codes 4097, 4098 and 4099; they must stay distinct so a returned result can be
	 * matched to its request.
	 */
	public static final int select_jobtype_req_code = 0x1001;
	public static final int select_jobarea_req_code = 0x1002;
	public static final int select_searchcondition_req_code = 0x1003;

	// load type
	public static final int load_type_normal = 0;
	public static final int load_type_loadmore = 1;
}
