/*
 * Static helpers for an Android job-seeker client: email autocomplete and validation, a
 * date-picker dialog, checking server reply strings, SOAP-based job collect and apply flows, a
 * rounded-corner bitmap and the app version code. Network calls go through Caller.doSoap on new
 * worker threads. Each toast or dialog is posted back with runOnUiThread. The apply flow chains a
 * resume fetch, a chooser dialog and a second worker thread, and these share the static
 * applyResumeP as the chosen resume index.
 */
package com.hr1288.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.UmengActivity;
import com.hr1288.android.activity.rm.BasicInfoActivity;
import com.hr1288.android.interfaces.CallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Index of the resume chosen in the doApplyJob dialog. doApplyJob resets it to 0, the
	 * single-choice listener updates it and the OK button reads it. Being static, every open apply
	 * dialog shares this one value.
	 */
	public static int applyResumeP = 0;

	/**
	 * Builds ten suggestions by appending fixed mail domains to username, so "bob" yields ten
	 * "bob@..." entries; the adapter lets the AutoCompleteTextView filter them against what the
	 * user types.
	 */
	public static void setEmailComplete(AutoCompleteTextView email,
			Activity activity, String username) {
		String[] emails = { username + "@qq.com", username + "@163.com",
				username + "@126.com", username + "@gmail.com",
				username + "@sina.com", username + "@sina.cn",
				username + "@hotmail.com", username + "@sohu.com",
				username + "@139.com", username + "@yahoo.com" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				R.layout.simple_edit_complete, emails);
		email.setAdapter(adapter);
	}

	/**
	 * email有效性验证
	 */
	public static boolean isEmail(String email) {
		Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = pattern.matcher(email);
		return m.matches();
	}

	/**
	 * Returns false and posts a "no data" toast for null, "" or "0", or a network-error toast for
	 * "-1"; any other string returns true silently. Toasts go through runOnUiThread, so callers
	 * may run on a worker thread.
	 */
	public static boolean checkData(final Activity activity, String datas) {
		boolean checkdata = true;
		if (datas == null || "".equals(datas) || "0".equals(datas)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showNotData(activity);
				}
			});
			checkdata = false;
		}
		// A null datas already failed above, and "-1".equals(null) is false, so at most one toast
		// is shown.
		if ("-1".equals(datas)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showNetError(activity);
				}
			});
			checkdata = false;
		}
		return checkdata;
	}

	/**
	 * 设置日期框
	 */
	public static void setDialogDate(final Activity activity, String date,
			final EditText text, final CallBack callback) {
		// These defaults survive only for fields not yet parsed when parsing throws: "2001-xx"
		// sets year 2001, then fails on month, leaving month 0 and day 1.
		int year = 1990, month = 0, day = 1;
		if (date != null && !"".equals(date)) {
			try {
				// Expects "y-M-d" with a 1-based month, stored 0-based as DatePickerDialog needs:
				// "2001-3-5" opens on year 2001, month index 2, day 5. Fewer than three parts
				// throw and are caught.
				String[] ar = date.split("-");
				year = new Integer(ar[0]);
				month = new Integer(ar[1]) - 1;
				day = new Integer(ar[2]);
			} catch (Exception e) {
				Log.e(Utils.class.getName(), e.toString());
			}
		} else {
			// With no date, the picker opens on today's month and day, but BasicInfoActivity uses
			// the year 1996 in place of the current year.
			Calendar calendar = Calendar.getInstance();
			if (activity instanceof BasicInfoActivity) {
				year = 1996;
			} else {
				year = calendar.get(Calendar.YEAR);
			}
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		DatePickerDialog pickerDialog = new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int y, int m, int d) {
						// On BasicInfoActivity a year after 1996 only shows a toast; neither the
						// callback nor the field is updated.
						if (activity instanceof BasicInfoActivity && y > 1996) {
							ToastUtil.show(activity, "年份不能大于1996");
						} else {
							// Unpadded output with m + 1 turning the month back to 1-based:
							// picking 5 March 2001 gives "2001-3-5", which the parsing above reads
							// back. The callback runs before the field is set.
							String str = y + "-" + (m + 1) + "-" + d;
							if (callback != null) {
								callback.callBack(str);
							}
							text.setText(str);
						}
					}
				}, year, month, day);
		pickerDialog.show();
	}

	/**
	 * Does nothing at all when HrApplication.userid is empty: no progress, no toast. Otherwise it
	 * joins the job IDs and calls CollectJob on a worker thread.
	 */
	public static void doCollectJob(final Activity activity,
			final TreeSet<String> jobIds) {
		final ProgressUtil progressUtil = new ProgressUtil(activity);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!"".equals(HrApplication.userid)) {
					progressUtil.showSend();
					new Thread() {
						public void run() {
							// Gives this worker thread a Looper, which constructing a Handler on
							// it requires; loop() is never called.
							Looper.prepare();
							int len = jobIds.size();
							StringBuilder sb = new StringBuilder();
							// TreeSet.toString gives the sorted IDs as "[a, b]", and stripping
							// spaces and brackets yields "a,b". An empty set becomes "". Spaces or
							// brackets inside an ID are stripped too.
							if (len == 1) {
								sb.append(jobIds.iterator().next());
							} else {
								sb.append(jobIds.toString()
										.replace(" ", "").replace("[", "")
										.replace("]", ""));
							}
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("jobguidlist", sb
									.toString()));
							params.add(new BasicNameValuePair("AccountGuid",
									HrApplication.userid));
							String data = Caller.doSoap(activity, params,
									"JobSeeker.asmx", "CollectJob");
							progressUtil.dismiss();
							// Reply codes: "2" already collected, "1" success, "0" failure, "-1"
							// network error; any other value, null included, shows nothing.
							if ("2".equals(data)) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										ToastUtil.show(activity, "您已经收藏过该职位了");
									}
								});
							}
							if ("1".equals(data)) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										ToastUtil.showOpSuccess(activity);
									}
								});
							}
							if ("0".equals(data)) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										ToastUtil.showOpFail(activity);
									}
								});
							}
							if ("-1".equals(data)) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										ToastUtil.showNetError(activity);
									}
								});
							}
						}
					}.start();
				}
			}
		});
	}

	/**
	 * Loads the user's resumes with ResumeArgs, lets the user pick one, and checks its audit code.
	 * It then calls ApplyJob for the joined jobIds or ApplyJobNO with the job and company fields
	 * from dataMap. Unlike doCollectJob it does not check userid first.
	 */
	public static void doApplyJob(final Activity activity,
			final TreeSet<String> jobIds, final HashMap<String, Object> dataMap) {
		// Reset so that the pre-checked item 0 matches the index the OK button reads if the user
		// never touches the list.
		applyResumeP = 0;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ProgressUtil progressUtil = new ProgressUtil(activity);
				progressUtil.show("请稍等,请勿进行其他操作,正在加载简历...");
				new Thread() {
					public void run() {
						try {
							Looper.prepare();
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("accountGuid",
									HrApplication.userid));
							String datas = Caller.doSoap(activity, params,
									"JobSeeker.asmx", "ResumeArgs");
							progressUtil.dismiss();
							// A null or "-1" reply is a network error, while "0" and an empty
							// parsed list both mean no resume exists; each ends the flow.
							if (datas == null || "-1".equals(datas)) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										ToastUtil.show(activity, "网络出错");
									}
								});
								return;
							}
							if ("0".equals(datas)) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										ToastUtil.show(activity, "您还未创建简历");
									}
								});
								return;
							}
							final ArrayList<HashMap<String, Object>> listDatas = JsonUtil
									.getResumeData(datas);
							Log.d(getClass().getName(), "resumeDatas:"
									+ listDatas);
							int len = listDatas.size();
							if (len == 0) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										ToastUtil.show(activity, "您还未创建简历");
									}
								});
								return;
							}
							// Names keep the order of listDatas, so the dialog's item index maps
							// straight back to the resume map.
							final String[] ns = new String[len];
							for (int i = 0; i < len; i++) {
								ns[i] = (String) listDatas.get(i).get(
										"ResumeName");
							}
							activity.runOnUiThread(new Runnable() {
								public void run() {
									new AlertDialog.Builder(activity)
											.setTitle(R.string.ask_select_resume)
											.setSingleChoiceItems(ns, 0,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Only taps on the list update the index; pressing
															// OK directly applies resume 0.
															applyResumeP = which;
														}
													})
											.setPositiveButton(
													R.string.ok_text,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															try {
																final HashMap<String, Object> map = listDatas
																		.get(applyResumeP);
																// Only a resume whose AuditStatus object has Code
																// "101" goes on; others get a toast asking to
																// complete it. A missing Code throws JSONException,
																// which is caught below, dismisses the progress and
																// is logged.
																if (!((JSONObject) map
																		.get("AuditStatus"))
																		.getString(
																				"Code")
																		.equals("101")) {
																	ToastUtil
																			.show(activity,
																					"该简历尚未完善,请填写完整");
																} else {
																	progressUtil
																			.show("请稍等,请勿进行其他操作,正在申请职位...");
																	// The four shared entries; the chosen branch's
																	// thread appends its own extra entries to this same
																	// list before calling.
																	final List<NameValuePair> params = new ArrayList<NameValuePair>();
																	params.add(new BasicNameValuePair(
																			"accountGuid",
																			HrApplication.userid));
																	params.add(new BasicNameValuePair(
																			"username",
																			HrApplication.myemail));
																	params.add(new BasicNameValuePair(
																			"resumeType",
																			((JSONObject) map
																					.get("ResuemType"))
																					.getString("Code")));
																	params.add(new BasicNameValuePair(
																			"resumeGuid",
																			(String) map
																					.get("ResumeGuid")));
																	// A jobIds with a null dataMap selects ApplyJob;
																	// every other combination takes the ApplyJobNO
																	// branch, which reads from dataMap.
																	if (jobIds != null
																			&& dataMap == null) {
																		new Thread() {
																			public void run() {
																				try {
																					Looper.prepare();
																					int len = jobIds
																							.size();

																					StringBuilder sb = new StringBuilder();
																					if (len == 1) {
																						sb.append(jobIds
																								.iterator()
																								.next());
																					} else {
																						sb.append(
																								jobIds.toString()
																										.replace(
																												" ",
																												"")
																										.replace(
																												"[",
																												"")
																										.replace(
																												"]",
																												""));
																					}
																					// ResumeID must be an Integer in the map; a missing
																					// value concatenates to the text "null".
																					params.add(new BasicNameValuePair(
																							"resumeID",
																							""
																									+ (Integer) map
																											.get("ResumeID")));
																					params.add(new BasicNameValuePair(
																							"jobPostGuidStrings",
																							sb.toString()));
																					Log.d(getClass()
																							.getName(),
																							"params:"
																									+ params);
																					String datas = Caller
																							.doSoap(activity,
																									params,
																									"JobSeeker.asmx",
																									"ApplyJob");
																					progressUtil
																							.dismiss();
																					// "1" success, "0" failure, "-1" network error; any
																					// other reply shows no toast, though the progress is
																					// already dismissed.
																					if ("1".equals(datas)) {
																						activity.runOnUiThread(new Runnable() {
																							public void run() {
																								ToastUtil
																										.show(activity,
																												"职位申请成功");
																							}
																						});
																					} else if ("0"
																							.equals(datas)) {
																						activity.runOnUiThread(new Runnable() {
																							public void run() {
																								ToastUtil
																										.show(activity,
																												"职位申请失败，请稍后重试");
																							}
																						});
																					} else if ("-1"
																							.equals(datas)) {
																						activity.runOnUiThread(new Runnable() {
																							public void run() {
																								ToastUtil
																										.show(activity,
																												"网络出错，请稍后重试");
																							}
																						});
																					}
																				} catch (Exception e) {
																					progressUtil
																							.dismiss();
																					Log.e(getClass()
																							.getName(),
																							"doApplyJob："
																									+ e.toString());
																				}
																			}
																		}
																				.start();
																	} else {
																		new Thread() {
																			public void run() {
																				try {
																					Looper.prepare();
																					params.add(new BasicNameValuePair(
																							"useremail",
																							HrApplication.myemail));
																					// String.valueOf turns a missing dataMap entry into
																					// the text "null" rather than throwing.
																					params.add(new BasicNameValuePair(
																							"jobname",
																							String.valueOf(dataMap
																											.get("JobName"))));
																					params.add(new BasicNameValuePair(
																							"comemail",
																							String.valueOf(dataMap
																											.get("EmailAddr"))));
																					params.add(new BasicNameValuePair(
																							"comname",
																							String.valueOf(dataMap
																											.get("CompanyName"))));
																					Log.d(getClass()
																							.getName(),
																							"params:"
																									+ params);
																					String datas = Caller
																							.doSoap(activity,
																									params,
																									"JobSeeker.asmx",
																									"ApplyJobNO");
																					progressUtil
																							.dismiss();
																					if ("1".equals(datas)) {
																						activity.runOnUiThread(new Runnable() {
																							public void run() {
																								ToastUtil
																										.show(activity,
																												"职位申请成功");
																							}
																						});
																					} else if ("0"
																							.equals(datas)) {
																						activity.runOnUiThread(new Runnable() {
																							public void run() {
																								ToastUtil
																										.show(activity,
																												"职位申请失败，请稍后重试");
																							}
																						});
																					} else if ("-1"
																							.equals(datas)) {
																						activity.runOnUiThread(new Runnable() {
																							public void run() {
																								ToastUtil
																										.show(activity,
																												"网络出错，请稍后重试");
																							}
																						});
																					}
																				} catch (Exception e) {
																					progressUtil
																							.dismiss();
																					Log.e(getClass()
																							.getName(),
																							"doApplyJob："
																									+ e.toString());
																				}
																			}
																		}
																				.start();
																	}
																}
															} catch (JSONException e) {
																progressUtil
																		.dismiss();
																Log.e(getClass()
																		.getName(),
																		"doApplyJob："
																				+ e.toString());
															}
														}
													})
											.setNegativeButton(
													R.string.cancel_text,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Cancelling only closes the dialog; the loading
															// progress was already dismissed after ResumeArgs
															// returned.
															dialog.cancel();
														}
													}).create().show();
								}
							});
						} catch (Exception e) {
							// Any other failure while loading or parsing resumes dismisses the
							// progress and is only logged; the user gets no toast.
							progressUtil.dismiss();
							Log.e(getClass().getName(), "doApplyJob："
									+ e.toString());
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Hooks the goback child of view; with a null goBack, the click does nothing.
	 */
	public static void goBack(View view, final UmengActivity.GoBack goBack) {
		view.findViewById(R.id.goback).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (goBack != null) {
							goBack.goBack();
						}
					}
				});
	}

	/**
	 * Paints an opaque 4-pixel-radius rounded rectangle on a transparent ARGB_8888 canvas the size
	 * of the source, then draws the source with SRC_IN. Source pixels survive only where the
	 * rectangle is opaque, so the corners turn transparent; only the paint colour's alpha affects
	 * the result.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xffff0000;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 4;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Returns the installed package's versionCode; if the package lookup throws
	 * NameNotFoundException it logs and returns 13.
	 */
	public static int getVersionCode(Activity activity) {
		int vc = 13;
		Application application = activity.getApplication();
		try {
			return application.getPackageManager().getPackageInfo(
					application.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(Utils.class.getName(), "getVersionCode：" + e.toString());
		}
		return vc;
	}
}
