/*
 * Robolectric tests that drive the résumé screens (the list, the per-résumé hub, preview, QR code
 * and photo cropping) against the SOAP server from TestSupport. Each test checks both what the
 * screens show and what the server stored. Many tests change server state directly through
 * server.resumes or TestSupport.soap. They then pause and resume a controller so that the screen
 * loads again. Results pass between screens as started intents, which the helpers below pick up
 * and rebuild as activities.
 */
package com.hr1288.android;

import static com.hr1288.android.TestSupport.row;
import static com.hr1288.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hr1288.android.activity.GuidQRWriter;
import com.hr1288.android.activity.NavigateUrl;
import com.hr1288.android.activity.cropimage.CropImage;
import com.hr1288.android.activity.rm.ResumeDetail;
import com.hr1288.android.activity.rm.ResumeHome;
import com.hr1288.android.util.DateUtil;
import com.hr1288.android.util.SdcardUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ResumeTest {

	/**
	 * The server for the running test; tests read its résumé and account stores to check what the
	 * screens sent.
	 */
	SoapServer server;

	/**
	 * Each test starts with the server from TestSupport.server() and the account from
	 * TestSupport.newAccount, whose id later code reads back from HrApplication.userid.
	 */
	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.newAccount();
	}

	/**
	 * Waits until the adapter count equals rows exactly, so a test expecting 2 keeps waiting while
	 * the list still shows an earlier count.
	 */
	static ListView listOf(ActivityController<ResumeHome> c, int rows) throws Exception {
		ListView list = (ListView) c.get().findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	/**
	 * Builds the hub with the three extras it reads: guid, display name, and type, where "0" is
	 * used for a sectioned résumé and "1" for an attachment résumé in these tests; setup() takes
	 * the activity through create, start and resume.
	 */
	static ActivityController<ResumeDetail> detail(String guid, String name, String type) {
		Intent intent = new Intent().putExtra("ResumeGuid", guid).putExtra("ResumeName", name).putExtra("ResuemType", type);
		return Robolectric.buildActivity(ResumeDetail.class, intent).setup();
	}

	/**
	 * The one-element array lets the lambda keep the intent it found. getNextStartedActivity hands
	 * each started intent out once, so a second call returns the following one or null.
	 */
	static Intent started(Activity a) throws Exception {
		Intent[] i = new Intent[1];
		TestSupport.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	@Test
	public void theListWaitsForLoginAndSaysWhenThereIsNone() throws Exception {
		TestSupport.loggedOut();
		ResumeHome home = Robolectric.buildActivity(ResumeHome.class).setup().get();
		assertTrue(TestSupport.dialog().isShowing());
		assertEquals(View.GONE, home.findViewById(R.id.list_load_layout).getVisibility());

		TestSupport.newAccount();
		home = Robolectric.buildActivity(ResumeHome.class).setup().get();
		TestSupport.waitForToast("您还未创建简历");
		assertEquals(View.VISIBLE, home.findViewById(R.id.add_btn).getVisibility());
	}

	@Test
	public void createOpensTheHubAndTheListShowsUpToThree() throws Exception {
		ActivityController<ResumeHome> c = Robolectric.buildActivity(ResumeHome.class).setup();
		ResumeHome home = c.get();
		TestSupport.waitForToast("您还未创建简历");
		// addOper(null) opens the create dialog; confirming with an empty name only toasts and
		// starts nothing.
		home.addOper(null);
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitForToast("简历名称不能为空");
		assertNull(shadowOf(home).getNextStartedActivity());
		// the server refuses the create (an account it does not know): nothing opens
		String user = HrApplication.userid;
		// An id the server does not know makes the create fail with the network-error toast; the
		// real id is put back before the next create.
		HrApplication.userid = "gone";
		home.addOper(null);
		((EditText) TestSupport.dialog().findViewById(R.id.rmname_edit)).setText("软件开发");
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitForToast("网络异常，请稍后重试");
		assertNull(shadowOf(home).getNextStartedActivity());
		HrApplication.userid = user;

		home.addOper(null);
		((EditText) TestSupport.dialog().findViewById(R.id.rmname_edit)).setText("软件开发");
		((EditText) TestSupport.dialog().findViewById(R.id.rmkey_edit)).setText("Java");
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		// A successful create opens the hub for the new résumé: its guid is the first one the
		// server stored for this account, and its type is "0".
		Intent opened = started(home);
		assertEquals(ResumeDetail.class.getName(), opened.getComponent().getClassName());
		String guid = server.resumes.of(HrApplication.userid).get(0).get("ResumeGuid").getAsString();
		assertEquals(guid, opened.getStringExtra("ResumeGuid"));
		assertEquals("软件开发", opened.getStringExtra("ResumeName"));
		assertEquals("0", opened.getStringExtra("ResuemType"));

		// The second résumé is added straight on the server; pause then resume makes the list load
		// again.
		TestSupport.newResume("销售", "");
		c.pause().resume();
		ListView list = listOf(c, 2);
		assertEquals("软件开发", text(row(list, 0), R.id.rm_name));
		// The résumé made through the dialog with a keyword shows 14% complete, the one made with
		// an empty second argument 0%.
		assertEquals("完整:14%", text(row(list, 0), R.id.rm_progress_text));
		assertEquals("完整:0%", text(row(list, 1), R.id.rm_progress_text));
		assertEquals(View.VISIBLE, home.findViewById(R.id.add_btn).getVisibility());
		// Tapping row 1 opens the hub with the ResumeID of the server's second stored record.
		list.performItemClick(row(list, 1), 1, 1);
		opened = shadowOf(home).getNextStartedActivity();
		assertEquals("销售", opened.getStringExtra("ResumeName"));
		assertEquals(server.resumes.of(HrApplication.userid).get(1).get("ResumeID").getAsString(), opened.getStringExtra("ResumeID"));

		TestSupport.newResume("文员", "");
		c.pause().resume();
		listOf(c, 3);
		// With three résumés the add button goes away, which is the limit the test name refers to.
		TestSupport.waitFor(() -> home.findViewById(R.id.add_btn).getVisibility() == View.GONE);
	}

	@Test
	public void refreshDatesTodayAndDeleteRemovesTheRow() throws Exception {
		String first = TestSupport.newResume("甲", "");
		TestSupport.newResume("乙", "");
		// Back-dating the first résumé makes the refresh visible: the row first ends with
		// 2014-01-02, then with the DateUtil.getDate("-") value, which the server must also hold.
		server.resumes.get(first).addProperty("UpdateTime", "2014-01-02");
		ActivityController<ResumeHome> c = Robolectric.buildActivity(ResumeHome.class).setup();
		ListView list = listOf(c, 2);
		assertTrue(text(row(list, 0), R.id.rm_pre_ref_time).endsWith("2014-01-02"));
		row(list, 0).findViewById(R.id.ref_btn).performClick();
		TestSupport.waitForToast("刷新成功");
		assertTrue(text(row(list, 0), R.id.rm_pre_ref_time).endsWith(DateUtil.getDate("-")));
		assertEquals(DateUtil.getDate("-"), server.resumes.get(first).get("UpdateTime").getAsString());

		// Row 1 is 乙; after confirming, both the list and the server's store drop to one résumé,
		// leaving 甲.
		row(list, 1).findViewById(R.id.del_btn).performClick();
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitForToast("操作成功");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("甲", text(row(list, 0), R.id.rm_name));
		assertEquals(1, server.resumes.of(HrApplication.userid).size());

		// gone on the server meanwhile: both fail
		assertEquals("1", TestSupport.soap("Resume.asmx", "DeleteRm", "resumeguid", first, "AccountGuid", HrApplication.userid));
		row(list, 0).findViewById(R.id.ref_btn).performClick();
		TestSupport.waitForToast("刷新失败，请稍后重试");
		row(list, 0).findViewById(R.id.del_btn).performClick();
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitForToast("操作失败，请稍后重试");
	}

	@Test
	public void theHubMarksTheStoredSectionsAndTheAuditFollows() throws Exception {
		String guid = TestSupport.newResume("甲", "");
		ActivityController<ResumeDetail> c = detail(guid, "甲", "0");
		ResumeDetail d = c.get();
		// A fresh résumé shows every section as "未完善", and ResumeArgs reports audit code "100".
		TestSupport.waitFor(() -> "未完善".equals(text(d, R.id.rm_myinfo_text)));
		assertEquals("未完善", text(d, R.id.rm_abt_text));
		JsonObject args = JsonParser.parseString(TestSupport.soap("JobSeeker.asmx", "ResumeArgs", "accountGuid", HrApplication.userid))
				.getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("100", args.getAsJsonObject("AuditStatus").get("Code").getAsString());

		// the sections the editors save
		TestSupport.completeResume(guid);
		c.pause().resume();
		TestSupport.waitFor(() -> "已完善".equals(text(d, R.id.rm_myinfo_text)));
		assertEquals("已完善", text(d, R.id.rm_eduex_text));
		assertEquals("已完善", text(d, R.id.rm_jobtar_text));
		assertEquals("未完善", text(d, R.id.rm_workex_text));
		assertEquals("未完善", text(d, R.id.rm_trainex_text));
		args = JsonParser.parseString(TestSupport.soap("JobSeeker.asmx", "ResumeArgs", "accountGuid", HrApplication.userid))
				.getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("101", args.getAsJsonObject("AuditStatus").get("Code").getAsString());
		assertEquals(43, args.get("ResumeScore").getAsInt());

		// an attachment résumé has no such sections
		ResumeDetail attachment = detail(guid, "甲", "1").get();
		assertEquals(View.GONE, attachment.findViewById(R.id.rm_eduex_layout).getVisibility());
		assertEquals(View.GONE, attachment.findViewById(R.id.rm_workex_line).getVisibility());
	}

	@Test
	public void setAbtRenamesAndSetsTheKeywords() throws Exception {
		String guid = TestSupport.newResume("甲", "");
		ActivityController<ResumeDetail> c = detail(guid, "甲", "0");
		ResumeDetail d = c.get();
		// The rename dialog opens prefilled with the current name; a name of one space is rejected
		// like an empty one.
		d.setAbt(null);
		TestSupport.waitFor(() -> TestSupport.dialog() != null && TestSupport.dialog().isShowing());
		EditText name = (EditText) TestSupport.dialog().findViewById(R.id.rmname_edit);
		assertEquals("甲", name.getText().toString());
		name.setText(" ");
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitForToast("简历名称不能为空");

		d.setAbt(null);
		TestSupport.waitFor(() -> TestSupport.dialog().isShowing());
		((EditText) TestSupport.dialog().findViewById(R.id.rmname_edit)).setText("乙");
		((EditText) TestSupport.dialog().findViewById(R.id.rmkey_edit)).setText("Java,Android");
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		TestSupport.waitForToast("操作成功");
		// The title changes at once; after a reload the section shows "已完善", GetMyInfo with type
		// "10" returns the keywords, and a new list shows the new name.
		assertEquals("乙", text(d, R.id.tab_title));
		c.pause().resume();
		TestSupport.waitFor(() -> "已完善".equals(text(d, R.id.rm_abt_text)));
		assertEquals("Java,Android", TestSupport.soap("Resume.asmx", "GetMyInfo ", "AccountGuid", HrApplication.userid,
				"resumeGuid", guid, "type", "10"));
		ListView list = listOf(Robolectric.buildActivity(ResumeHome.class).setup(), 1);
		assertEquals("乙", text(row(list, 0), R.id.rm_name));
	}

	@Test
	public void previewOpensAPageOfTheStoredResume() throws Exception {
		String guid = TestSupport.newResume("预览简历", "Java");
		JsonObject basic = new JsonObject();
		basic.addProperty("CN_Name", "张三");
		// Adds a name to the stored résumé so the preview page can be checked for it.
		server.resumes.get(guid).add("BasicInfo", basic);
		ResumeDetail d = detail(guid, "预览简历", "0").get();
		d.doScanRm(null);
		Intent opened = started(d);
		NavigateUrl page = Robolectric.buildActivity(NavigateUrl.class, opened).setup().get();
		assertEquals("预览简历", text(page, R.id.tab_title));
		String url = opened.getStringExtra("url");
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
		// Fetches the same URL the WebView loaded and checks the served HTML carries the résumé
		// name as a heading and the added name.
		InputStream in = new URL(url).openStream();
		String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(html, html.contains("<h1>预览简历</h1>") && html.contains("张三"));

		// Type "1" gets a toast instead of a preview, and an empty guid asks the user to log in
		// again.
		detail(guid, "预览简历", "1").get().doScanRm(null);
		TestSupport.waitForToast("附件简历暂不支持预览");
		ResumeDetail none = detail("", "预览简历", "0").get();
		TestSupport.settle(); // its own load's "暂无数据！" comes first
		none.doScanRm(null);
		TestSupport.waitForToast("请返回重新登录");
	}

	@Test
	public void theQrCodeDecodesToTheResumesText() throws Exception {
		String guid = TestSupport.newResume("甲", "");
		ResumeDetail d = detail(guid, "甲", "0").get();
		// setQRWriter starts GuidQRWriter, whose title is the résumé name followed by "二维码".
		d.setQRWriter(null);
		GuidQRWriter qr = Robolectric.buildActivity(GuidQRWriter.class, started(d)).setup().get();
		assertEquals("甲二维码", text(qr, R.id.tab_title));
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.QRWriter)).getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The image's pixels go to ZXing with PURE_BARCODE, which tells the reader the image holds
		// only the code; the text must be the guid, the account id and "0" joined by the separator
		// in the expected string.
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
				java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		assertEquals(guid + "#hr1288#" + HrApplication.userid + "#hr1288#0", decoded);
	}

	/**
	 * Writes a 300x300 JPEG into the cache directory and returns its file Uri; every call writes
	 * the same bytes, so a different outcome for two names can rest only on the name.
	 */
	static Uri picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Uri.fromFile(f);
	}

	/** Taps the head and picks "手机相册": the picker's request. */
	static Intent pick(ResumeDetail d) throws Exception {
		// The head image is tapped only after the hub's own loading indicator is gone.
		TestSupport.waitFor(() -> d.findViewById(R.id.loadProgressBar).getVisibility() == View.GONE);
		d.findViewById(R.id.headimage).performClick();
		shadowOf(TestSupport.dialog()).clickOnItem(0);
		Intent get = shadowOf(d).getNextStartedActivity();
		// The picker request must ask for any image type through GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		return get;
	}

	@Test
	public void aCroppedPhotoIsUploadedAndReadBack() throws Exception {
		// External storage is reported as mounted so that the app can save the photo under hr1288/
		// and the account email.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String guid = TestSupport.newResume("甲", "");
		ResumeDetail d = detail(guid, "甲", "0").get();
		Intent get = pick(d);
		// A picture named note.txt is refused with a toast and no crop screen starts.
		shadowOf(d).receiveResult(get, Activity.RESULT_OK, new Intent().setData(picture("note.txt")));
		TestSupport.waitForToast("请选择正确的图片文件");
		assertNull(shadowOf(d).getNextStartedActivity());

		// A .jpg name starts CropImage; its save(null) finishes with RESULT_OK, and that result
		// intent is handed back to the hub as the crop request's result.
		shadowOf(d).receiveResult(get, Activity.RESULT_OK, new Intent().setData(picture("me.jpg")));
		Intent cropping = shadowOf(d).getNextStartedActivity();
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropping).setup().get();
		crop.save(null);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		shadowOf(d).receiveResult(cropping, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		TestSupport.waitForToast("更新相片成功");
		// Exactly one file is saved in the folder named after HrApplication.myemail.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "hr1288/" + HrApplication.myemail).list().length);

		// A new hub reads the stored photo back: the test waits for a bitmap 160 high, and expects
		// it to be 120 wide and the account to hold a Photo.
		ResumeDetail again = detail(guid, "甲", "0").get();
		TestSupport.waitFor(() -> ((BitmapDrawable) ((ImageView) again.findViewById(R.id.headimage)).getDrawable())
				.getBitmap().getHeight() == 160);
		assertNotNull(server.accounts.get(HrApplication.userid).get("Photo"));
		assertEquals(120, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.headimage)).getDrawable()).getBitmap().getWidth());
		// an image that could not be fetched (null) leaves no empty file to be taken for it later
		assertFalse(SdcardUtil.saveBitmap(SdcardUtil.getDirName(), "none.jpg", null));
		assertFalse(new File(SdcardUtil.getDirName(), "none.jpg").exists());
	}
}
