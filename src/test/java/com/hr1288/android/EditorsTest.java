/*
 * Robolectric tests of the résumé section editors: basic info, education, work and training
 * entries, career objective, additional info and privacy. Each test gets a new account and résumé,
 * and start passes its guid as the ResumeGuid extra, then settles background work. Helpers type
 * into fields, pick dates through the DatePickerDialog, press the title-bar save button and check
 * the toast, and start pickers whose result the test hands back with receiveResult. A screen
 * reopened from scratch must show what the previous one saved, and deleting the résumé or entry on
 * the server makes saves fail with a network toast.
 */
package com.hr1288.android;

import static com.hr1288.android.TestSupport.row;
import static com.hr1288.android.TestSupport.settle;
import static com.hr1288.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.hr1288.android.activity.SelectMoreArea;
import com.hr1288.android.activity.rm.BasicInfoActivity;
import com.hr1288.android.activity.rm.CareerObjectiveDetail;
import com.hr1288.android.activity.rm.EduDetail;
import com.hr1288.android.activity.rm.EduHome;
import com.hr1288.android.activity.rm.KeepSecrecy;
import com.hr1288.android.activity.rm.ResumeAddInfo;
import com.hr1288.android.activity.rm.TrainHome;
import com.hr1288.android.activity.rm.WorkExperDetail;
import com.hr1288.android.activity.rm.WorkExperHome;
import com.hr1288.android.domain.CodeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The résumé section editors, opened as ResumeDetail opens them (extra ResumeGuid), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

	/**
	 * Guid of the résumé created in setUp; every editor opens it.
	 */
	String rm;
	/**
	 * The intent picker last peeked at; giveBack passes it so the result is matched to that
	 * request.
	 */
	Intent request;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.newAccount();
		rm = TestSupport.newResume("我的简历", "");
	}

	/** Waits until the app's own threads are done and runs what they posted. */
	<T extends Activity> ActivityController<T> start(Class<T> c) throws Exception {
		// setup drives the activity to resumed; settle afterwards runs what its loading threads
		// posted.
		ActivityController<T> ctrl = Robolectric.buildActivity(c,
				new Intent(RuntimeEnvironment.getApplication(), c).putExtra("ResumeGuid", rm)).setup();
		settle();
		return ctrl;
	}

	<T extends Activity> T open(Class<T> c) throws Exception {
		return start(c).get();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	static void pickDate(Activity a, int id, int y, int m, int d) {
		a.findViewById(id).performClick();
		DatePickerDialog dlg = (DatePickerDialog) TestSupport.dialog();
		// Picker months count from zero, so m = 5 becomes 4 here and reads back as month 5.
		dlg.updateDate(y, m - 1, d);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so anything the confirm posted runs before the caller reads the
		// field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the save button's handler and waits for this toast. */
	static void save(Activity a, String toast) throws Exception {
		// Clearing toasts first makes the assertion see only this save's toast, not one left from
		// an earlier step.
		ShadowToast.reset();
		pressSave(a);
		settle();
		assertEquals(toast, TestSupport.toast());
	}

	/** The 保存 button of the title bar. */
	static void pressSave(Activity a) {
		((ViewGroup) a.findViewById(R.id.tab_title_right)).getChildAt(0).performClick();
	}

	/** Opens the picker that this screen started last, once it has loaded its list. */
	<T extends Activity> T picker(Activity from) throws Exception {
		// Peeking leaves the intent queued, so TestSupport.next can still start the picker from
		// it.
		request = shadowOf(from).peekNextStartedActivity();
		T p = TestSupport.next(from);
		settle();
		return p;
	}

	/** Hands the picker's result back to the screen that started it. */
	void giveBack(Activity from, Activity picker) {
		// A picker finishes itself once a choice is made; that is checked before its result code
		// and data are passed back.
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static void choose(Activity picker, int i) {
		ListView list = (ListView) picker.findViewById(R.id.job_area_list);
		// Position and id are both i; row builds the view shown at position i.
		list.performItemClick(row(list, i), i, i);
	}

	static void chooseChild(Activity picker, int group, int child) {
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.location_list);
		// Expanding first puts the child in the flat list, so its flat position exists.
		list.expandGroup(group);
		View v = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		// Group and child are packed, then converted to the flat index the click needs; with no
		// header rows, group 0 child 4 is flat index 5, after the group row.
		list.performItemClick(v, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	@Test
	public void basicInfoSavesAndReopensWithItsValues() throws Exception {
		BasicInfoActivity a = open(BasicInfoActivity.class);
		assertEquals("基本信息", text(a, R.id.tab_title));
		// a new résumé: male, ID card, nothing chosen yet
		assertTrue(checked(a, R.id.male) && checked(a, R.id.idcard));
		assertEquals("请选择", text(a, R.id.location_area_text));
		type(a, R.id.name, "张三");
		// Female and passport replace the defaults, to be read back after reopening.
		a.findViewById(R.id.female).performClick();
		a.findViewById(R.id.passport).performClick();
		type(a, R.id.papers_no, "G12345678");
		pickDate(a, R.id.age, 1990, 5, 1);
		type(a, R.id.height, "165");
		type(a, R.id.phone, "13800000000");
		type(a, R.id.email, "zs" + System.nanoTime() + "@example.com");
		type(a, R.id.qq, "12345");
		type(a, R.id.address, "深圳市宝安区");
		// setLocation starts the area picker; group 0's fifth child becomes the area shown after
		// reopening.
		a.setLocation(null);
		Activity p = picker(a);
		chooseChild(p, 0, 4);
		giveBack(a, p);
		a.setEngLeval(null);
		p = picker(a);
		assertEquals("选择能力水平", text(p, R.id.tab_title));
		// Row 0 of the level list is the unset placeholder, so indexes 2 and 3 are real levels.
		assertEquals("请选择", ((TextView) row((ListView) p.findViewById(R.id.job_area_list), 0)).getText().toString());
		choose(p, 2);
		giveBack(a, p);
		a.setCompLeval(null);
		p = picker(a);
		choose(p, 3);
		giveBack(a, p);
		// The email is read before saving since its nanoTime part differs on each run.
		String email = text(a, R.id.email);
		save(a, "操作成功");
		assertTrue(a.isFinishing());

		// A fresh activity loads from the server, so each field here proves the save stored it.
		BasicInfoActivity b = open(BasicInfoActivity.class);
		assertEquals("张三", text(b, R.id.name));
		assertTrue(checked(b, R.id.female) && checked(b, R.id.passport));
		assertEquals("G12345678", text(b, R.id.papers_no));
		// The date comes back without zero padding, as picked.
		assertEquals("1990-5-1", text(b, R.id.age));
		assertEquals("165", text(b, R.id.height));
		assertEquals("宝安区", text(b, R.id.location_area_text));
		assertEquals("良好", text(b, R.id.eng_leval));
		assertEquals("熟练", text(b, R.id.comp_leval));
		assertEquals(email, text(b, R.id.email));
		assertEquals("12345", text(b, R.id.qq));
		assertEquals("深圳市宝安区", text(b, R.id.address));
	}

	@Test
	public void basicInfoChecksItsFieldsAndTheEmail() throws Exception {
		BasicInfoActivity a = open(BasicInfoActivity.class);
		// Each save fills one more field, so the toasts show the order in which the editor
		// validates.
		save(a, "姓名输入不能为空");
		type(a, R.id.name, "李四");
		save(a, "证件号输入不能为空");
		type(a, R.id.papers_no, "440300199005010011");
		save(a, "请选择目前所在地");
		a.setLocation(null);
		// The location result is supplied directly with result code 1 and a CodeInfo, without
		// running the picker.
		shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivity(), 1,
				new Intent().putExtra("CodableInfo", new CodeInfo("200801", "南山区")));
		assertEquals("南山区", text(a, R.id.location_area_text));
		save(a, "请选择出生日期");
		pickDate(a, R.id.age, 2000, 1, 1);
		// A birth year past the allowed limit is refused and the field cleared.
		assertEquals("年份不能大于1996", TestSupport.toast());
		assertEquals("", text(a, R.id.age));
		pickDate(a, R.id.age, 1985, 7, 3);
		// the phone is only warned about when it loses focus
		type(a, R.id.phone, "138");
		// The focus-loss listener is invoked directly with hasFocus false.
		a.findViewById(R.id.phone).getOnFocusChangeListener().onFocusChange(a.findViewById(R.id.phone), false);
		assertEquals("手机号码输入有误", TestSupport.toast());
		// the seeded account's email belongs to another account
		type(a, R.id.email, "demo@example.com");
		// The refused save keeps the screen open, so the back button can test the unsaved-changes
		// dialog next.
		save(a, "此邮箱已被占用");
		assertFalse(a.isFinishing());
		// leaving with changes asks first; 取消 leaves without saving
		a.findViewById(R.id.goback).performClick();
		assertEquals("数据已经改动，是否保存?", shadowOf(TestSupport.dialog()).getMessage().toString());
		TestSupport.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// Reopening shows an empty name, proving nothing from this screen was stored.
		assertEquals("", text(open(BasicInfoActivity.class), R.id.name));
	}

	@Test
	public void educationEntriesAreAddedEditedAndDeleted() throws Exception {
		// The controller is kept so firstRow can pause and resume the list, which reloads it.
		ActivityController<EduHome> ctrl = start(EduHome.class);
		EduHome home = ctrl.get();
		assertEquals("教育经历", text(home, R.id.tab_title));
		// A new résumé has no entries, so the list loads with the no-data toast.
		assertEquals("暂无数据！", TestSupport.toast());
		home.findViewById(R.id.add_btn).performClick();
		EduDetail d = TestSupport.next(home);
		// Required in the order start time, end time, school, degree.
		save(d, "开始时间不能为空");
		pickDate(d, R.id.start_time, 2008, 9, 1);
		save(d, "结束时间不能为空");
		pickDate(d, R.id.end_time, 2012, 7, 1);
		save(d, "学校名称不能为空");
		type(d, R.id.school_name, "深圳大学");
		save(d, "学历不能为空");
		// Degree and specialty come from two pickers; each result is handed back before the next
		// picker starts.
		d.setDegree(null);
		Activity p = picker(d);
		assertEquals("选择学历", text(p, R.id.tab_title));
		choose(p, 4);
		giveBack(d, p);
		d.setSpecialty(null);
		p = picker(d);
		choose(p, 1);
		giveBack(d, p);
		assertEquals("本科", text(d, R.id.degree_name));
		assertEquals("计算机", text(d, R.id.specialty));
		save(d, "操作成功");
		assertTrue(d.isFinishing());

		View r = firstRow(ctrl);
		ListView list = (ListView) home.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("深圳大学", text(r, R.id.school_name));
		// The row joins start and end dates as picked, with 到 between them.
		assertEquals("2008-9-1 到 2012-7-1", text(r, R.id.time));
		assertEquals("本科", text(r, R.id.degree));
		// Editing opens the same detail screen, titled with the school name.
		d = edit(home, r);
		assertEquals("深圳大学", text(d, R.id.tab_title));
		type(d, R.id.school_name, "北京大学");
		save(d, "操作成功");

		r = firstRow(ctrl);
		assertEquals("北京大学", text(r, R.id.school_name));
		d = edit(home, r);
		// d was opened before the delete, so it still holds the entry the server no longer has.
		deleteRow(r, "操作成功");
		assertEquals(0, list.getAdapter().getCount());
		// saving the entry that is gone: an error, and the screen stays with its edits
		save(d, "网络异常，请稍后重试");
		assertFalse(d.isFinishing());
		// the same entry again: the server no longer has it
		deleteRow(r, "操作失败，请稍后重试");
	}


	/** Comes back to the list screen (it reloads) and answers its first row. */
	static View firstRow(ActivityController<?> ctrl) throws Exception {
		// Pausing and resuming triggers the reload; settle then lets it finish before the row is
		// built.
		ctrl.pause().resume();
		settle();
		return row((ListView) ctrl.get().findViewById(R.id.list), 0);
	}

	/** Taps the first row and starts the editor it opens. */
	static <T extends Activity> T edit(Activity home, View r) throws Exception {
		((ListView) home.findViewById(R.id.list)).performItemClick(r, 0, 0);
		return TestSupport.next(home);
	}

	static void deleteRow(View row, String toast) throws Exception {
		ShadowToast.reset();
		row.findViewById(R.id.del_btn).performClick();
		// The confirm must carry the shared delete question before its positive button is pressed.
		assertEquals(row.getContext().getString(R.string.ask_del_text), shadowOf(TestSupport.dialog()).getMessage().toString());
		TestSupport.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(toast, TestSupport.toast());
	}

	@Test
	public void workEntriesAreAddedEditedAndDeleted() throws Exception {
		ActivityController<WorkExperHome> ctrl = start(WorkExperHome.class);
		WorkExperHome home = ctrl.get();
		// addOper is called directly as the add handler, with a null view.
		home.addOper(null);
		WorkExperDetail d = TestSupport.next(home);
		save(d, "开始时间不能为空");
		// Unlike education, no end date is required: an open-ended entry can be saved.
		pickDate(d, R.id.start_time, 2012, 8, 1);
		save(d, "公司名称不能为空");
		type(d, R.id.com_name, "某科技公司");
		save(d, "职位名称不能为空");
		type(d, R.id.job_name, "Java工程师");
		// A lone dot is no number, so the salary check fails.
		type(d, R.id.job_pay, ".");
		save(d, "月薪输入有误");
		type(d, R.id.job_pay, "8000");
		d.findViewById(R.id.job_pay_secrecy).performClick();
		type(d, R.id.des_detail, "后台开发");
		save(d, "操作成功");
		assertTrue(d.isFinishing());

		View r = firstRow(ctrl);
		assertEquals("某科技公司", text(r, R.id.com_name));
		// With no end date the time reads as ongoing, including a trailing space.
		assertEquals("2012-8-1 至今 ", text(r, R.id.time));
		d = edit(home, r);
		// The detail screen loads more after opening, so it is settled again before its fields are
		// read.
		settle();
		// the description comes by the entry's GuidStr
		assertEquals("后台开发", text(d, R.id.des_detail));
		// Salary reloads as a floating value, so 8000 reads as 8000.0.
		assertEquals("8000.0", text(d, R.id.job_pay));
		assertTrue(checked(d, R.id.job_pay_secrecy));
		type(d, R.id.job_name, "高级工程师");
		pickDate(d, R.id.end_time, 2014, 6, 30);
		save(d, "操作成功");

		r = firstRow(ctrl);
		assertEquals("高级工程师", text(r, R.id.job_name));
		// Adding an end date turns the ongoing form into a range.
		assertEquals("2012-8-1 到 2014-6-30", text(r, R.id.time));
		d = edit(home, r);
		deleteRow(r, "操作成功");
		assertEquals(0, ((ListView) home.findViewById(R.id.list)).getAdapter().getCount());
		save(d, "网络异常，请稍后重试");
		assertFalse(d.isFinishing());
	}

	@Test
	public void trainingEntriesAreAddedEditedAndDeleted() throws Exception {
		ActivityController<TrainHome> ctrl = start(TrainHome.class);
		TrainHome home = ctrl.get();
		assertEquals("培训经历", text(home, R.id.tab_title));
		home.addOper(null);
		Activity d = TestSupport.next(home);
		// Required in the order start time, organisation, course.
		save(d, "开始时间不能为空");
		pickDate(d, R.id.start_time, 2013, 1, 1);
		save(d, "培训机构不能为空");
		type(d, R.id.school_name, "某培训学校");
		save(d, "培训课程不能为空");
		type(d, R.id.train_course, "Android");
		type(d, R.id.location, "深圳");
		// leaving with changes: 保存 saves and closes
		d.findViewById(R.id.goback).performClick();
		// The positive button saves; the toast and finishing show the save ran before the screen
		// closed.
		TestSupport.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("操作成功", TestSupport.toast());
		assertTrue(d.isFinishing());

		View r = firstRow(ctrl);
		assertEquals("某培训学校", text(r, R.id.com_name));
		assertEquals("Android", text(r, R.id.job_name));
		d = edit(home, r);
		assertEquals("深圳", text(d, R.id.location));
		// The specification is only set while editing, then checked after a reload.
		type(d, R.id.specification, "结业证书");
		save(d, "操作成功");
		r = firstRow(ctrl);
		d = edit(home, r);
		assertEquals("结业证书", text(d, R.id.specification));
		deleteRow(r, "操作成功");
		// saving an entry that is gone: an error, and the screen stays with its edits
		save(d, "网络异常，请稍后重试");
		assertFalse(d.isFinishing());
	}

	@Test
	public void careerObjectiveSavesAndReopensWithItsValues() throws Exception {
		CareerObjectiveDetail a = open(CareerObjectiveDetail.class);
		assertEquals("求职意向", text(a, R.id.tab_title));
		// Fields are checked in the order industry, function, location, start date, salary.
		save(a, "请选择意向行业");
		a.setIndustry(null);
		Activity p = picker(a);
		// Two picks in the multi-choice picker; its title counts them out of three.
		choose(p, 0);
		choose(p, 1);
		assertEquals("选择行业(2/3)", text(p, R.id.tab_title));
		// The picker's own title-bar save ends it with the chosen values as its result.
		pressSave(p);
		giveBack(a, p);
		// Several choices come back joined with a bar.
		assertEquals("计算机软件|电子技术", text(a, R.id.obj_industry));
		save(a, "请选择意向岗位");
		a.setFunction(null);
		p = picker(a);
		assertEquals("选择岗位(0/3)", text(p, R.id.tab_title));
		chooseChild(p, 0, 1);
		pressSave(p);
		giveBack(a, p);
		assertEquals("软件工程师", text(a, R.id.obj_function));
		save(a, "请选择意向地区");
		// an area, then one under 西乡 from its own list: both are kept
		a.setLocation(null);
		// The result travels back in two hops: the sub-picker to the area picker, then the area
		// picker to this editor.
		SelectMoreArea area = SearchTest.openForResult(a);
		SearchTest.waitForRows(area, R.id.list_view);
		SearchTest.tapRow((ListView) area.findViewById(R.id.list_view), "福永");
		SearchTest.tapRow((ListView) area.findViewById(R.id.list_view), "西乡");
		SelectMoreArea sub = SearchTest.openForResult(area);
		SearchTest.waitForRows(sub, R.id.list_view);
		SearchTest.tapRow((ListView) sub.findViewById(R.id.list_view), "固戍");
		pressSave(sub);
		SearchTest.returnResult(area, sub);
		SearchTest.returnResult(a, area);
		// The sub-area comes first in the joined text, then the area tapped before it.
		assertEquals("固戍|福永", text(a, R.id.obj_location));
		save(a, "请选择到岗时间");
		a.setCanjobtime(null);
		p = picker(a);
		// this list keeps its first entry's own name
		choose(p, 0);
		giveBack(a, p);
		assertEquals("随时到岗", text(a, R.id.obj_can_job_time));
		type(a, R.id.obj_need_job_pay, ".");
		save(a, "期望月薪输入有误");
		type(a, R.id.obj_need_job_pay, "6000");
		a.findViewById(R.id.obj_quale_full_time).performClick();
		a.findViewById(R.id.obj_need_dorm).performClick();
		save(a, "操作成功");
		assertTrue(a.isFinishing());

		CareerObjectiveDetail b = open(CareerObjectiveDetail.class);
		assertEquals("计算机软件|电子技术", text(b, R.id.obj_industry));
		assertEquals("软件工程师", text(b, R.id.obj_function));
		assertEquals("固戍|福永", text(b, R.id.obj_location));
		assertEquals("随时到岗", text(b, R.id.obj_can_job_time));
		// Salary reloads as 6000.0, as in the work editor.
		assertEquals("6000.0", text(b, R.id.obj_need_job_pay));
		assertTrue(checked(b, R.id.obj_quale_full_time) && checked(b, R.id.obj_need_dorm));
		// Only the two ticked boxes reload checked; their alternatives stay clear.
		assertFalse(checked(b, R.id.obj_quale_some_time) || checked(b, R.id.obj_need_job_pay_talk));
		// With the résumé deleted on the server, b's save must fail and leave the screen open.
		gone();
		save(b, "网络异常，请稍后重试");
		assertFalse(b.isFinishing());
	}

	/** The résumé is deleted on the server meanwhile, so the editors' saves fail. */
	void gone() {
		// DeleteRm answers "1" when the résumé was removed.
		assertEquals("1", TestSupport.soap("Resume.asmx", "DeleteRm", "resumeguid", rm, "AccountGuid", HrApplication.userid));
	}

	@Test
	public void additionalInfoSavesAndReopens() throws Exception {
		ResumeAddInfo a = open(ResumeAddInfo.class);
		assertEquals("附加信息", text(a, R.id.tab_title));
		// A new résumé has no additional text.
		assertEquals("", text(a, R.id.add_content));
		type(a, R.id.add_content, "本人性格开朗");
		save(a, "操作成功");
		assertTrue(a.isFinishing());
		ResumeAddInfo b = open(ResumeAddInfo.class);
		assertEquals("本人性格开朗", text(b, R.id.add_content));
		// leaving with changes asks first; 取消 keeps what was saved
		type(b, R.id.add_content, "改过的");
		b.findViewById(R.id.goback).performClick();
		TestSupport.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(b.isFinishing());
		ResumeAddInfo c = open(ResumeAddInfo.class);
		assertEquals("本人性格开朗", text(c, R.id.add_content));
		type(c, R.id.add_content, "又改过的");
		// After the résumé is deleted, c's save fails and its screen stays open with the new text.
		gone();
		save(c, "网络异常，请稍后重试");
		assertFalse(c.isFinishing());
	}

	@Test
	public void privacySavesAndReopens() throws Exception {
		KeepSecrecy a = open(KeepSecrecy.class);
		assertEquals("保密设置", text(a, R.id.tab_title));
		// a new résumé is public
		assertTrue(checked(a, R.id.secrecy2));
		// Hiding from a named company is stored, then reloaded below.
		a.findViewById(R.id.secrecy1).performClick();
		type(a, R.id.secrecy_info, "某竞争公司");
		save(a, "操作成功");
		assertTrue(a.isFinishing());
		KeepSecrecy b = open(KeepSecrecy.class);
		assertTrue(checked(b, R.id.secrecy1));
		assertEquals("某竞争公司", text(b, R.id.secrecy_info));
		// a stored setting of null: choosing one sets it
		TestSupport.server.resumes.get(rm).add("ConfidentialInfo", JsonParser.parseString("{\"ResumeGuid\":\"" + rm + "\",\"ConfidentialSetting\":null}"));
		KeepSecrecy c = open(KeepSecrecy.class);
		c.findViewById(R.id.secrecy2).performClick();
		save(c, "操作成功");
	}

	/** Taps made before the load has come, or after it failed, work on an empty model. */
	@Test
	public void editorsTakeTapsBeforeAndAfterAFailedLoad() throws Exception {
		Intent i = new Intent().putExtra("ResumeGuid", rm);
		// the server answers nothing until the taps are done
		synchronized (TestSupport.server) {
			// Each screen is built and tapped while the lock is held, so every tap meets a model
			// that has not loaded.
			BasicInfoActivity b = Robolectric.buildActivity(BasicInfoActivity.class, i).setup().get();
			b.findViewById(R.id.age).performClick();
			b.findViewById(R.id.goback).performClick();
			// Going back with nothing loaded closes at once, without the save question.
			assertTrue(b.isFinishing());
			Robolectric.buildActivity(KeepSecrecy.class, i).setup().get().findViewById(R.id.secrecy1).performClick();
			Robolectric.buildActivity(CareerObjectiveDetail.class, i).setup().get().findViewById(R.id.obj_need_dorm).performClick();
		}
		// Once the lock is released, the held replies arrive and settle lets the screens process
		// them.
		settle();
		// replies the editors cannot read
		TestSupport.server.resumes.get(rm).addProperty("ConfidentialInfo", "x");
		TestSupport.server.resumes.get(rm).addProperty("CareerObjective", "x");
		KeepSecrecy k = open(KeepSecrecy.class);
		// The unreadable privacy record leaves nothing to save, so the save fails and the screen
		// stays.
		save(k, "网络异常，请稍后重试");
		assertFalse(k.isFinishing());
		CareerObjectiveDetail c = open(CareerObjectiveDetail.class);
		c.findViewById(R.id.obj_need_dorm).performClick();
		// The unreadable objective left an empty model, so the first check, industry, fires.
		save(c, "请选择意向行业");
	}

	@Test
	public void overlappingLoadsShowEachEntryOnce() throws Exception {
		// Prefix of a JSON object tying each entry to the résumé; each call below completes it
		// with one field.
		String id = "{\"ResumeGuid\":\"" + rm + "\",";
		TestSupport.soap("Resume.asmx", "UpEdu", "educationInfoData", id + "\"SchoolName\":\"深圳大学\"}");
		TestSupport.soap("Resume.asmx", "UpExp", "workExperienceData", id + "\"CompanyName\":\"某公司\"}");
		TestSupport.soap("Resume.asmx", "UpTrain", "trainingInfoData", id + "\"OrganizationName\":\"某学校\"}");
		// Each list screen has exactly one stored entry, so overlapping loads must still show one
		// row.
		for (Class<? extends Activity> c : Arrays.asList(EduHome.class, WorkExperHome.class, TrainHome.class)) {
			ActivityController<? extends Activity> ctrl;
			// the server holds the first load until the screen has resumed again
			synchronized (TestSupport.server) {
				ctrl = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("ResumeGuid", rm)).setup();
				// Pausing and resuming starts a second load while the first is still held.
				ctrl.pause().resume();
			}
			settle();
			// The class name labels which screen failed.
			assertEquals(c.getName(), 1, ((ListView) ctrl.get().findViewById(R.id.list)).getAdapter().getCount());
		}
	}
}
