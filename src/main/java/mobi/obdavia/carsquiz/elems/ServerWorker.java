/*
 * Keeps per-install play statistics in a private SharedPreferences file and sends them to the game
 * server through HTTPThread. Init creates the single instance, which loads stored counters and
 * folds the last session's play log into the backlog of logs still to send; the static PlayLog
 * methods then append encoded events and commit them as play goes on. TrySendStats advances the
 * numbered curState chain: register for an install id, upload the backlog, optionally report an
 * ip-api.com lookup, then check the latest version. Each request is sent under a numeric id, and
 * onHttpResponse uses that id to pick the next state and call TrySendStats again.
 */
package mobi.obdavia.carsquiz.elems;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import mobi.teldebex.gamelib.ActivityTemplate;
import mobi.teldebex.gamelib.Elems.GlobalTimer;
import mobi.teldebex.gamelib.Elems.HTTPThread;
import mobi.teldebex.gamelib.Elems.Languages;
import mobi.teldebex.gamelib.GLView;
import mobi.obdavia.carsquiz.GameData;

/**
*
* Collects play statistics and exchanges them with the game server.
*
* */
public class ServerWorker implements HTTPThread.IHTTPListener{

	/**
	 * Assembles the suffix at runtime by reversing a short literal and appending one more
	 * character.
	 */
	public static String GetServerPHPHandlerExt(){
		String strEnd = "hp.";
		StringBuilder sb = new StringBuilder(strEnd).reverse();
		sb.append('p');
		strEnd = sb.toString();
		return strEnd;
	}


	public static ServerWorker thisServerWorker;
	/**
	 * Must run before any static PlayLog or TrySendStats call, because they all dereference
	 * thisServerWorker; it also needs ActivityTemplate.activity to exist already.
	 */
	public static void Init(){
		thisServerWorker = new ServerWorker();
	}

	/**
	 * One shared editor is used throughout, so a counter put by one method is written to disk by
	 * whichever commit comes next, including the one in PlayLog_Save.
	 */
	public final SharedPreferences spStats;
	public final SharedPreferences.Editor spStatsEdit;






	////////////////==============================================================================================================================================================
	/////////////////////// statistic data ///////////////////////
	public static String statCurPlayLog;


	/**
	 * Pending level-open prefix; PlayLog_SaveAction writes it in front of the first event after a
	 * level opens and then clears it.
	 */
	public static String CurLevelPlay4Log;
	/**
	 * Chooses which set of counters (_Mrk or _Mdl) the hint, fail and win methods increase.
	 */
	public static boolean CurLevelIsMarks4Log;

	public static int statUseHints_Mrk;	// hints mark
	public static int statFailsEnter_Mrk;
	public static int statWinsEnter_Mrk;
	public static int statFailsQuiz_Mrk;
	public static int statWinsQuiz_Mrk;
	public static int statUseHints_Mdl;  // hints model
	public static int statFailsEnter_Mdl;
	public static int statWinsEnter_Mdl;
	public static int statFailsQuiz_Mdl;
	public static int statWinsQuiz_Mdl;

	public static long statSessStartGlobTime;	// сколько glob секунд прошло до начала сессии

	public static int statNumSessions; // how many unique sessions with app

	public static String statPrevPlaysLog;	// service data, previous sessions play log, sending into ServerWorker
	public static int statAllNumWins;	// common  for all levels and sessions


	/**
	 * Stays -1 unless the statistics reply carried a parsable IPAPI value; any other value moves
	 * curState to 2.
	 */
	public static int ipApiFieldCode;	// "fields" value for the ip-api.com csv request, received from the server


	////////////////==============================================================================================================================================================
	///////////////// app data //////////////////
	public static String strPackageName;
	public static int curVersionCode;
	public static String strPackageName4Update;
	/**
	 * Only true when a stored or received version code is greater than the installed one.
	 */
	public static boolean needUpdateApp;
	public static int newVersionCode;




	public static String strInstallId;
	public static String GetInstallId(){
		return strInstallId;
	}


	////////////////////////////////////////////////////////
	//	0 start
	//	1 got install id
	//	2 got code of internet location conditions
	//  3 unlocked
	// 	4 gotNewVersion
	public static int curState;


	/**
	 * Sets state 0 first; loadStoredData may then raise it to 1 if an install id was saved
	 * earlier.
	 */
	public ServerWorker(){

		curState = 0; // start

		spStats = ActivityTemplate.activity.getSharedPreferences("stats", Context.MODE_PRIVATE);
		spStatsEdit = spStats.edit();


		loadStoredData();
	}


	public final void loadStoredData(){
		///////////////////////
		strInstallId = spStats.getString("instId", null);
		// With a saved id, registration is skipped and TrySendStats goes straight to uploading
		// statistics.
		if(strInstallId != null){
			curState = 1; // second start - we have install id
		}

		strPackageName = ActivityTemplate.activity.getApplicationContext().getPackageName();
		curVersionCode=0;
		try {
			PackageInfo pInfo = ActivityTemplate.activity.getPackageManager().getPackageInfo(strPackageName, 0);
			curVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}

		// Defaults to the installed version, so needUpdateApp stays false until the server has
		// reported a higher code.
		newVersionCode = spStats.getInt("ACTVRS", curVersionCode);
		needUpdateApp = newVersionCode>curVersionCode;


		statAllNumWins = spStats.getInt("allWns", 0);
		statUseHints_Mrk = spStats.getInt("uHntMk", 0);
		statUseHints_Mdl = spStats.getInt("uHntMd", 0);
		statFailsEnter_Mrk = spStats.getInt("f1Mk", 0);
		statFailsQuiz_Mrk = spStats.getInt("f2Mk", 0);
		statFailsEnter_Mdl = spStats.getInt("f1Md", 0);
		statFailsQuiz_Mdl = spStats.getInt("f2Md", 0);
		statWinsEnter_Mrk = spStats.getInt("w1Mk", 0);
		statWinsQuiz_Mrk = spStats.getInt("w2Mk", 0);
		statWinsEnter_Mdl = spStats.getInt("w1Md", 0);
		statWinsQuiz_Mdl = spStats.getInt("w2Md", 0);



		StringBuilder sb = new StringBuilder();


		// Appends ten fixed fragments in order; the result is reversed below and used only as the
		// default package name for updates.
		for(int i=0; i<10; i++) {
			switch (i) {
				case 0:
					sb.append("zi"); break;
				case 1:
					sb.append("uq"); break;
				case 2:
					sb.append("sr"); break;
				case 3:
					sb.append("ac"); break;
				case 4:
					sb.append(".b"); break;
				case 5:
					sb.append("al"); break;
				case 6:
					sb.append("pa"); break;
				case 7:
					sb.append("rt."); break;
				case 8:
					sb.append("ib"); break;
				case 9:
					sb.append("om"); break;
				default: break;
			}
		}

		sb.reverse();
		// A PKN4U value received in an earlier statistics reply overrides the built default.
		strPackageName4Update = spStats.getString("PKN4U", sb.toString());



		/////////// statistic data ///////////
		statNumSessions = spStats.getInt("nSess", 0);
		// Each construction counts as a new session, and the new count is saved by the commit at
		// the end of this method.
		statNumSessions++;
		statCurPlayLog = spStats.getString("curPlay", "");
		statPrevPlaysLog = spStats.getString("play", "");
		// The previous session's log joins the unsent backlog with a "|" separator; for example,
		// backlog "A" and last log "B" give "A|B", while an empty backlog simply takes "B".
		if(statPrevPlaysLog.isEmpty()){
			statPrevPlaysLog = statCurPlayLog;
		}
		else{
			if(!statCurPlayLog.isEmpty()){
				statPrevPlaysLog += "|"+statCurPlayLog;
			}
		}
		// Cleared only after being folded into the backlog, so the last session's events are not
		// lost.
		statCurPlayLog="";



		playLog_InitNewSession();
		spStatsEdit.putInt("nSess", statNumSessions);
		spStatsEdit.putString("curPlay", statCurPlayLog);
		spStatsEdit.putString("play", statPrevPlaysLog);
		// Commits the session count, the fresh log header and the merged backlog together, so a
		// crash later in this session cannot count the old log twice.
		spStatsEdit.commit();
	}

	/**
	 * Every session log starts with a header such as "[3]500", where 3 is the session number and
	 * 500 is the global timer in seconds at session start.
	 */
	public final void playLog_InitNewSession(){
		statSessStartGlobTime = GlobalTimer.GetCurrentGlobalTimerSec();
		statCurPlayLog = "["+statNumSessions+"]"+statSessStartGlobTime;	 // no extra | separator on session, will add the correct one in the method where add session log to all log
	}

	public static String PlayLog_GetActionTime(){
		return "@"+(int)(GlobalTimer.GetCurrentGlobalTimerSec()-statSessStartGlobTime);
	}

	/**
	 * putString(...).commit() also writes any counter the caller put on the shared editor just
	 * before.
	 */
	public static void PlayLog_Save(){
		// in nearly all cases when we call this method we already modify the play log
		thisServerWorker.spStatsEdit.putString("curPlay", statCurPlayLog).commit();
	}

	public static void PlayLog_OpenLevel(GameData.Level level, int iCarInLevel){
		CurLevelIsMarks4Log = (level.levelType==0);

		// For example, car 2 of a marks level (levelType 0) with levelIdInType 5, opened 30
		// seconds into the session, gives "/2B5@30"; any other levelType writes "M".
		CurLevelPlay4Log ="/"+iCarInLevel + (CurLevelIsMarks4Log?"B":("M"))+level.levelIdInType+ PlayLog_GetActionTime();
	}
	/**
	 * Events logged before any level is opened have no prefix; after an open, only the first event
	 * carries it.
	 */
	public static void PlayLog_SaveAction(String strLog){
		if(CurLevelPlay4Log != null){
			strLog = CurLevelPlay4Log + strLog;
			CurLevelPlay4Log = null;
		}
		statCurPlayLog += strLog;
		PlayLog_Save();
	}
	/**
	 * A hint logged 45 seconds into the session with 12 drops adds "_H$12@45"; as the first event
	 * after the example open, the log gains "/2B5@30_H$12@45".
	 */
	public static void PlayLog_UseHint(int curDrops){
		if(CurLevelIsMarks4Log){
			statUseHints_Mrk++;
			thisServerWorker.spStatsEdit.putInt("uHntMk", statUseHints_Mrk);
		}
		else{
			statUseHints_Mdl++;
			thisServerWorker.spStatsEdit.putInt("uHntMd", statUseHints_Mdl);
		}
		PlayLog_SaveAction("_H"+"$"+curDrops+PlayLog_GetActionTime());
	}
	/**
	 * Enter-name failures are logged as "_F" and quiz failures as "_L", each followed by "#", the
	 * given name, "%" and the bet.
	 */
	public static void PlayLog_Fail(boolean bEnterName, String curName, int curBet){
		String strSubLog;
		if(bEnterName){
			if(CurLevelIsMarks4Log){
				statFailsEnter_Mrk++;
				thisServerWorker.spStatsEdit.putInt("f1Mk", statFailsEnter_Mrk);
			}
			else{
				statFailsEnter_Mdl++;
				thisServerWorker.spStatsEdit.putInt("f1Md", statFailsEnter_Mdl);
			}
			strSubLog = "_F";
		}
		else{
			if(CurLevelIsMarks4Log){
				statFailsQuiz_Mrk++;
				thisServerWorker.spStatsEdit.putInt("f2Mk", statFailsQuiz_Mrk);
			}
			else{
				statFailsQuiz_Mdl++;
				thisServerWorker.spStatsEdit.putInt("f2Md", statFailsQuiz_Mdl);
			}
			strSubLog = "_L";
		}
		PlayLog_SaveAction(strSubLog+"#"+curName+"%"+curBet+PlayLog_GetActionTime());
	}
	/**
	 * Every win, of either kind, also increases statAllNumWins; enter-name wins log "_W" and quiz
	 * wins log "_V".
	 */
	public static void PlayLog_Win(boolean bEnterName, int curDrops){
		statAllNumWins++;
		thisServerWorker.spStatsEdit.putInt("allWns", statAllNumWins);

		String strSubLog;
		if(bEnterName){
			if(CurLevelIsMarks4Log){
				statWinsEnter_Mrk++;
				thisServerWorker.spStatsEdit.putInt("w1Mk", statWinsEnter_Mrk);
			}
			else{
				statWinsEnter_Mdl++;
				thisServerWorker.spStatsEdit.putInt("w1Md", statWinsEnter_Mdl);
			}
			strSubLog = "_W";
		}
		else{
			if(CurLevelIsMarks4Log){
				statWinsQuiz_Mrk++;
				thisServerWorker.spStatsEdit.putInt("w2Mk", statWinsQuiz_Mrk);
			}
			else{
				statWinsQuiz_Mdl++;
				thisServerWorker.spStatsEdit.putInt("w2Md", statWinsQuiz_Mdl);
			}
			strSubLog = "_V";
		}
		PlayLog_SaveAction(strSubLog+"$"+curDrops+PlayLog_GetActionTime());
	}


	/**
	 * Each case only queues a request and returns; the response handler sets the next state and
	 * calls back here. State 4 has no case, so once the version check succeeds this method does
	 * nothing.
	 */
	public static void TrySendStats(){

		switch (curState){
			case 0 :{ // gain installation ID
				// Only one registration request may be in flight.
				if(HTTPThread.IsActiveOperation(2)) return; // not add new
				// The registration body carries the GL renderer and vendor strings, so the request
				// waits until the renderer string is available; a later call retries.
				if(GLES20.glGetString(GLES20.GL_RENDERER)==null) return; // wait until the GL renderer string is available
				String reqBody = createReqBody_Register();

				HTTPThread.AddTask(thisServerWorker, 2, "https://stats.example/tal/cq/reg.php", false, reqBody);
				return;
			}
			case 1 :{	// send play statistics
				if(!HTTPThread.IsActiveOperation(3)) {

					// With no backlog there is nothing to upload, so this moves on to the version
					// check at once through a recursive call.
					if(!statPrevPlaysLog.isEmpty()) {
						String reqBody = createReqBody_Statistics();

						HTTPThread.AddTask(thisServerWorker, 3, "https://stats.example/tal/cq/stat.php", false, reqBody);
					}
					else{
						curState = 3;
						TrySendStats();
					}
				}
				return;
			}

			case 2 :{	// get internet location condition code
				// Id 5 is queued only from the reply to id 4, so neither may be in flight before
				// the lookup starts again.
				if(!HTTPThread.IsActiveOperation(4) && !HTTPThread.IsActiveOperation(5)) {
					StringBuilder sb = new StringBuilder();
					// Builds the ip-api.com CSV address from fragments; the field code received
					// from the server is passed as the "fields" parameter.
					sb.append("ht").append("tp:/").append("/ip").append("-ap").append("i.c").append("om/").append("csv/");
					String address = sb.toString();
					HTTPThread.AddTask(thisServerWorker, 4, address, true/*http*/, "fields="+ipApiFieldCode);
				}
				return;
			}

			case 3 :{	// check version - identify need update or not
				if(!HTTPThread.IsActiveOperation(6)) {
					String reqBody = createReqBody_CheckNewVers();

					HTTPThread.AddTask(thisServerWorker, 6, "https://stats.example/tal/cq/actvrs.php", false, reqBody);
				}

				return;
			}
		}
	}

	/**
	 * The reply to id 7 matches no branch in onHttpResponse, so it is ignored.
	 */
	public static void SendAfterPressBtnNewVersion(){
		// immediately, no check if sending others
		String reqBody = createReqBody_NewVersBtnPress();

		HTTPThread.AddTask(thisServerWorker, 7, "https://stats.example/tal/cq/newvers.php", false, reqBody);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onHttpResponse(HTTPThread httpt, int requestID, int code, byte[] data){

		// The HTTP status is not checked here; without an INSTID value, curState stays 0 and the
		// next TrySendStats registers again.
		if(requestID == 2) { // register in server, gain install id
			boolean nextSend = false;
			String strResp = HTTPThread.ResponseToUTF(data);
			String strInstID = ServerWorker.getServerResponseCommandArgument(strResp, "INSTID");
			if(strInstID.isEmpty()){
				nextSend = false;
			}
			else{
				strInstallId = strInstID;
				spStatsEdit.putString("instId", strInstallId).commit();
				nextSend = true;
			}

			///////////////////////////////////////////////////////////
			if(nextSend){
				curState = 1;
				TrySendStats();
			}

			return;
		}
		// Without SSOK the backlog is kept and curState stays 1, so the next TrySendStats uploads
		// it again together with any logs added since.
		if(requestID==3){ // statistics response
			boolean success = false;
			// maybe response new package name
			String strResp = HTTPThread.ResponseToUTF(data);

			String strPackName = ServerWorker.getServerResponseCommandArgument(strResp, "PKN4U");
			if(!strPackName.isEmpty()) {
				// store new package name for update
				strPackageName4Update = strPackName;
				spStatsEdit.putString("PKN4U", strPackageName4Update);
			}
			// Only an acknowledged upload clears the backlog and resets the statistic timers, so
			// the time totals sent next cover only the period after this upload.
			if(!ServerWorker.getServerResponseCommandArgument(strResp, "SSOK").isEmpty()){
				// complete all stat operation ...
				statPrevPlaysLog = "";
				spStatsEdit.putString("play", statPrevPlaysLog);
				spStatsEdit.commit();

				// init time to zero
				GlobalTimer.ResetStatisticTimers();

				curState = 3;
				success = true;
			}
			spStatsEdit.commit();

			//////////////////////////////////////
			ipApiFieldCode = ServerWorker.getServerResponseCommandArgumentInt(strResp, "IPAPI", -1);
			if(ipApiFieldCode!=-1){ // pass control on next command
				curState = 2;
				success = true;
			}


			if(success){
				TrySendStats();
			}
			return;
		}
		// Only a good reply is forwarded, as id 5; a failed lookup leaves curState at 2, so the
		// next TrySendStats repeats it.
		if(requestID==4) { // response via ip-api.com ...
			if(HTTPThread.IsResponseGood(code)) {
				String strResp = HTTPThread.ResponseToUTF(data);
				String strPOST = createReqBody_LocationFromIpApiResp(strResp);

				if(strPOST!=null){
					HTTPThread.AddTask(thisServerWorker, 5, "https://stats.example/tal/cq/loc.php", false, strPOST);
				}
			}
			return;
		}
		// Only a good reply lets the chain go on to the version check.
		if(requestID==5) { // response via my server about internet location ...
			if(HTTPThread.IsResponseGood(code)){
				curState = 3;

				TrySendStats(); // try continue
			}
			return;
		}

		// curState becomes 4 after any good reply, even without an ACTVRS value, which ends the
		// chain for this session.
		if(requestID==6) { // check new versions
			if(HTTPThread.IsResponseGood(code)){
				String strResp = HTTPThread.ResponseToUTF(data);
				int newActVers = getServerResponseCommandArgumentInt(strResp, "ACTVRS", -1);
				if(newActVers!=-1) {
					newVersionCode = newActVers;
					spStatsEdit.putInt("ACTVRS", newVersionCode);
					// An update flag that is already set is never cleared here.
					if(!needUpdateApp) {
						needUpdateApp = newVersionCode > curVersionCode;
					}
					spStatsEdit.commit();
				}

				curState = 4;
			}
			return;
		}

	}




	/////////////////////////////////////////////////////////
	/////////////////// creators ///////////////////////////
	public static String createReqBody_Statistics() {
		// HashMap gives no fixed order, so the order of parameters in the body can change between
		// calls.
		HashMap<String, String> hm = new HashMap<>();

		hm.put("instId", strInstallId);
		hm.put("pkgVrsC", ""+curVersionCode);
		hm.put("nSess", ""+statNumSessions);
		// The statistic timers are divided by 1000 and sent as whole seconds.
		hm.put("tRlSec", ""+(GlobalTimer.GetStatisticTimerReal()/1000));
		hm.put("tGmSec", ""+(GlobalTimer.GetStatisticTimerGame()/1000));
		hm.put("globSec", ""+GlobalTimer.GetCurrentGlobalTimerSec());

		hm.put("allWns", ""+statAllNumWins);
		hm.put("nDrops", ""+GameData.GetScoreDrops());

		hm.put("f1Mk", ""+statFailsEnter_Mrk);
		hm.put("w1Mk", ""+statWinsEnter_Mrk);
		hm.put("uHntMk", ""+statUseHints_Mrk);
		hm.put("f2Mk", ""+statFailsQuiz_Mrk);
		hm.put("w2Mk", ""+statWinsQuiz_Mrk);

		hm.put("f1Md", ""+statFailsEnter_Mdl);
		hm.put("w1Md", ""+statWinsEnter_Mdl);
		hm.put("uHntMd", ""+statUseHints_Mdl);
		hm.put("f2Md", ""+statFailsQuiz_Mdl);
		hm.put("w2Md", ""+statWinsQuiz_Mdl);

		hm.put("play", statPrevPlaysLog);

		return ReqParamsToString(hm);
	}

	/**
	 * Returns null until registration has stored an install id. The pack index and duration are
	 * encoded as parameters, passed through GLView.glView.resolveString with the install id and
	 * 13, and the result is sent as "d" next to the plain install id.
	 */
	public static String createBody_SetTimeGameResult(int iPack, long timeMSec){
		if(strInstallId==null) return null;

		HashMap<String, String> hm = new HashMap<>();
		hm.put("ipk", ""+iPack);
		hm.put("dur", ""+timeMSec);
		String strParams = ReqParamsToString(hm);

		String strCrypt = GLView.glView.resolveString(ServerWorker.strInstallId, strParams, 13);
		//
		hm = new HashMap<>();
		hm.put("i", strInstallId);
		hm.put("d", strCrypt);

		String strUN = GameData.GetUserNameLB();
		if(strUN!=null) {
			hm.put("n", strUN);
		}

		return ReqParamsToString(hm);
	}

	/**
	 * Returns null without an install id; the leaderboard name is added only when GameData returns
	 * one.
	 */
	public static String createBody_GetTimeGameResult(int iPackIndex){
		if(strInstallId==null) return null;

		HashMap<String, String> hm = new HashMap<>();
		hm.put("i", strInstallId);
		hm.put("p", ""+iPackIndex);
		if(GameData.GetUserNameLB()!=null) {
			hm.put("n", GameData.GetUserNameLB());
		}
		return ReqParamsToString(hm);
	}


	public static String createReqBody_CheckNewVers() {
		HashMap<String, String> hm = new HashMap<>();

		hm.put("instId", strInstallId);
		hm.put("pkgNam", strPackageName);
		hm.put("pkgVrsC", ""+curVersionCode);

		return ReqParamsToString(hm);
	}
	/**
	 * Also sends the system and selected languages, free internal storage, screen size and
	 * density, GL renderer and vendor, device build fields and the SDK level.
	 */
	public static String createReqBody_Register() {
		HashMap<String, String> hm = new HashMap<>();

		// language
		String locLang = Languages.GetSystemLanguage();
		hm.put("locLng", locLang==null?"":locLang);
		String selLang = MainActElems.activity.getLang().getActiveLocaleLanguage();
		hm.put("selLng", selLang==null?"":selLang);

		hm.put("pkgNam", strPackageName);
		hm.put("pkgVrsC", ""+curVersionCode);

		// device info
		long memoryInt = getAvailableInternalMemorySize();
		hm.put("memInSz", ""+memoryInt);

		// screen
		hm.put("scrW", ""+GLView.scrW);
		hm.put("scrH", ""+GLView.scrH);
		hm.put("scrDPI", ""+ActivityTemplate.activity.getResources().getDisplayMetrics().densityDpi);

		// graphics
		hm.put("glRNm", GLES20.glGetString(GLES20.GL_RENDERER));
		hm.put("glRVn", GLES20.glGetString(GLES20.GL_VENDOR));

		// BUILD
		hm.put("dvBrn", Build.BRAND);
		hm.put("dvId", Build.ID);
		hm.put("dvMdl", Build.MODEL);
		hm.put("dvMnf", Build.MANUFACTURER);
		hm.put("dvOsV", ""+Build.VERSION.SDK_INT);

		// whether this other package is installed
		StringBuilder sb = new StringBuilder();
		// The name is built from fragments and looked up with PackageManager; hasCLQ is 1 only if
		// that package is installed and reports a version code above 0.
		sb.append("mo");
		sb.append("bi").append('.').append("nul").append("lkm").append('.').append("log").append("oqu").append("iz");
		String strCLQ = sb.toString();
		int verCLQ = 0;
		try {
			PackageInfo pInfo = ActivityTemplate.activity.getPackageManager().getPackageInfo(strCLQ, 0);
			verCLQ = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		hm.put("hasCLQ", ""+(verCLQ>0?1:0));



		return ReqParamsToString(hm);
	}

	public static String createReqBody_NewVersBtnPress() {
		HashMap<String, String> hm = new HashMap<>();
		hm.put("instId", strInstallId);
		hm.put("pkgNam", strPackageName);
		hm.put("pkgVrsC", ""+curVersionCode);


		hm.put("globSec", ""+GlobalTimer.GetCurrentGlobalTimerSec());
		hm.put("tRlSec", ""+(GlobalTimer.GetStatisticTimerReal()/1000));
		hm.put("tGmSec", ""+(GlobalTimer.GetStatisticTimerGame()/1000));

		return ReqParamsToString(hm);
	}


	/**
	 * The raw CSV reply goes into one parameter, URL-encoded by ReqParamsToString.
	 */
	public static String createReqBody_LocationFromIpApiResp(String strResp){
		// The raw CSV reply is sent under the single key "resp".
		HashMap<String, String> hm = new HashMap<>();
		hm.put("resp", strResp);

		return ReqParamsToString(hm);
	}


	 ////////////////////////////////////////////////////////////////////
	/////////////// http tools //////////////////////

	/**
	 * returns the trimmed text between "CMD#" and "#CMD" in the response, or empty string if not found
	 */
	public static String getServerResponseCommandArgument(String resp, String strCommand){
		// For example, in "INSTID#abc#INSTID" the start marker is found at 0 and the text begins
		// after its 7 characters; "#INSTID" is then found at 10, so "abc" is returned.
		int index_start = resp.indexOf(strCommand+"#");
		if(index_start == -1)
			return "";

		index_start += (strCommand.length()+1);

		// The end marker is searched only after the start marker, so the same command name written
		// earlier in the text cannot end the value.
		int index_end = resp.indexOf("#"+strCommand, index_start);
		if(index_end == -1)
			return "";

		return resp.substring(index_start, index_end).trim();
	}


	/**
	 * Missing, blank or non-numeric values all return retIfParseError, so callers using -1 cannot
	 * tell a real -1 from a missing value.
	 */
	public static int getServerResponseCommandArgumentInt(String resp, String strCommand, int retIfParseError){
		String val = getServerResponseCommandArgument(resp, strCommand);
		if(val.trim().isEmpty()) return retIfParseError;
		int iVal;
		try{
			iVal = Integer.parseInt(val);
		}
		catch(Exception e){
			iVal  = retIfParseError;
		}
		return iVal;
	}
	////////////////////////////////////////////////
	public static String ReqParamsToString(HashMap<String, String> hm){
		StringBuilder sb = new StringBuilder();
		// Pairs are joined as key=value followed by "&"; for example, {a=1, b="x y"} gives
		// "a=1&b=x%20y&" before the trailing "&" is removed, with the pair order set by the
		// HashMap.
		for (Map.Entry<String, String> entry : hm.entrySet()) {
			// Each value is URL-encoded (UTF-8), so '%', '&' and the like reach the server as sent;
			// a null value stays the text "null".
			sb.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue())).append("&");
		}
		// Removing the last character assumes the map had at least one entry; every caller in this
		// class adds several.
		int len = sb.length();
		// delete the last '&' word
		sb.delete(len-1, len);
		return sb.toString();
	}


	///////////////////////////////////////////////////////
	//////////////////////// misc tools ////////////
	public static long getAvailableInternalMemorySize() {
		// Measures the file system that holds the data directory.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so the product does not overflow; for example, 1000 free blocks
		// of 4096 bytes give 4096000 bytes.
		return  (availableBlocks * blockSize);
	}
}
