/*
 * Runs a background refresh that tests the server connection, downloads lists as strings from
 * web-service methods, and hands each string to dbHelper.setCash under a table name. With
 * showProgress true it also fetches and caches the full reference set (settings, chains, stores,
 * SKU, forms, questions, users, standards, attributes) and resyncs network time. After the work
 * ends it rebuilds local data, checks the app version, reports device info and shows a connection
 * dialog. With showProgress false it downloads only tasks, messages, tickets, focus tasks and
 * employee data. Progress text goes from doInBackground through publishProgress to
 * onProgressUpdate on the UI thread, and errorCode set in doInBackground is read again in
 * onPostExecute.
 */
package eti.inTouch.data;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

/**
 * String params are ignored by doInBackground, progress values are single message strings, and
 * there is no result; the phases share state only through the fields below.
 */
class Refresh extends AsyncTask <String, String, Void> {
	/**
	 * Used from the worker thread for resource strings and from the UI thread for dialogs,
	 * startActivity and startService.
	 */
	private Context context;
	/**
	 * Chooses between the full refresh and the light refresh; fixed at construction and read in
	 * every phase.
	 */
	private boolean showProgress;
	/**
	 * Set by ServerConnection.Test() at the start of doInBackground. 0 lets the downloads run; 1
	 * and 2 each select a dialog in onPostExecute; any other nonzero value skips the downloads and
	 * shows no dialog.
	 */
	private Integer errorCode;
	/**
	 * Stays null unless showProgress is true, so every use of it below checks for null first.
	 */
	private ProgressDialog progress;	
	
	/**
	 * The dialog is created here with an empty message and shown only later in onPreExecute.
	 */
	Refresh(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
		if (showProgress){
			progress = ServerConnection.startProgress(context, "");
		}		 
	}
	
	/**
	 * Runs on the UI thread before doInBackground; when showProgress is true the constructor has
	 * already created progress, so it is non-null here.
	 */
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		if (showProgress){
			progress.show();
		}
	}
	
	/**
	 * Shows only the first value of each publishProgress call, and every call in this class passes
	 * exactly one string. In a light refresh progress is null, so the messages published without a
	 * showProgress guard are dropped here.
	 */
	@Override
	protected void onProgressUpdate(String... values){
		super.onProgressUpdate(values);
		if (progress != null) {
			progress.setMessage(String.valueOf(values[0]));
		}
	}

	/**
	 * Works in three steps: test the connection, download the lists, then cache them. If the test
	 * fails, every list stays null and is still passed to setCash, and each progress label gets
	 * the loading_saved_data suffix.
	 */
	@Override
	protected Void doInBackground(String... params) {
		
		// Every list starts null. A download that is skipped (failed test, light refresh, setting
		// turned off or empty session key) reaches setCash as null.
		String systemSettingDataList = null;
		String networkDataList = null;
		String pointDataList = null;
		String categoryDataList = null;
		String brandDataList = null;
		String artDataList = null;
		String artPhotoDataList = null;
		String artLinksDataList = null;
		String artNetworkDataList = null;
		String artPointDataList = null;		
		String actionDataList = null;
		String actionPointDataList = null;		
		String actionBrandDataList = null;		
		String actionArtDataList = null;
		String companyDataList = null;
		String companyPointMapDataList = null;
		String photoCategoryDataList = null;
		String taskCategoryDataList = null;
		String questionDataList = null;
		String questionOptionDataList = null;
		String slaveQuestionDataList = null;
		String linkedQuestionDataList = null;
		String questionArtRangeDataList = null;
		String companySettingDataList = null;
		String userRoleDataList = null;
		String userDataList = null;
		String userPointDataList = null;
		String standartDataList = null;
		String standartPointDataList = null;
		String standartFileDataList = null;
		String lastAnswerDataList = null;
		String pointAttributeDataList = null;
		String pointAttributeValueDataList = null;
		String magnitDataList = null;	
		
		// Working-set lists, downloaded whenever the test passes, in both full and light
		// refreshes.
		String taskDataList = null;
		String messageDataList = null;		
		String ticketDataList = null;		
		String adminTicketDataList = null;
		String taskFocusDataList = null;
		String taskFocusTailDataList = null;
		String taskFocusFileDataList = null;
		String taskFocusArtDataList = null;
		String slaveDataList = null;
		String slavePointDataList = null;
		String slavePhotoDataList = null;
		String slaveArtsAnswersList = null;		
		
		if (showProgress){
			publishProgress(context.getResources().getString(R.string.connect_to_server));
		}
		// The test runs before any download, and the whole download step depends on it returning
		// 0.
		errorCode = ServerConnection.Test();
		if (errorCode == 0) {
			// Reference data is downloaded only in a full refresh.
			if (showProgress){				
				// СИСТЕМНЫЕ НАСТРОЙКИ
				publishProgress(context.getResources().getString(R.string.downloading_system_settings));
				// System settings are downloaded first, but they are cached near the end of the
				// save step, after the questions.
				systemSettingDataList = ServerConnection.GetDataString("System.asmx", "GetSetting");
				
				// СЕТИ
				publishProgress(context.getResources().getString(R.string.downloading_chains));
				networkDataList = ServerConnection.GetDataString("App.asmx", "GetNetwork");
				
				// МАГАЗИНЫ
				publishProgress(context.getResources().getString(R.string.downloading_stores));
				pointDataList = ServerConnection.GetDataString("App.asmx", "GetPoint2");
				
				// ТОВАРНЫЕ ГРУППЫ
				publishProgress(context.getResources().getString(R.string.downloading_product_groups));
				categoryDataList = ServerConnection.GetDataString("App.asmx", "GetCategory");
				
				// БРЕНДЫ
				publishProgress(context.getResources().getString(R.string.downloading_brands));
				brandDataList = ServerConnection.GetDataString("App.asmx", "GetBrand");
				
				// SKU
				publishProgress(context.getResources().getString(R.string.downloading_sku));
				artDataList = ServerConnection.GetDataString("App.asmx", "GetArt");
				
				// ИНФОРМАЦИЯ ПО SKU
				publishProgress(context.getResources().getString(R.string.downloading_info_by_sku));
				artPhotoDataList = ServerConnection.GetDataString("App.asmx", "GetArtPhotos");
				artLinksDataList = ServerConnection.GetDataString("App.asmx", "GetArtLinks");
				
				// СЕТЕВЫЕ МАТРИЦЫ
				publishProgress(context.getResources().getString(R.string.downloading_network_maps));
				artNetworkDataList = ServerConnection.GetDataString("App.asmx", "GetArtNetworkMatrix");
				
				// МАТРИЦЫ МАГАЗИНОВ
				publishProgress(context.getResources().getString(R.string.downloading_point_maps));
				artPointDataList = ServerConnection.GetDataString("App.asmx", "GetArtPointMatrix");

				// ФОРМЫ ИССЛЕДОВАНИЙ
				publishProgress(context.getResources().getString(R.string.downloading_forms));
				actionDataList = ServerConnection.GetDataString("App.asmx", "GetAction");
				
				// МАТРИЦЫ МАГАЗИНОВ
				publishProgress(context.getResources().getString(R.string.downloading_form_maps));
				actionPointDataList = ServerConnection.GetDataString("App.asmx", "GetActionPointMap");
				
				// МАТРИЦЫ БРЕНДОВ
				publishProgress(context.getResources().getString(R.string.downloading_brand_form_maps));
				actionBrandDataList = ServerConnection.GetDataString("App.asmx", "GetActionBrandMap");
				
				// МАТРИЦЫ SKU
				publishProgress(context.getResources().getString(R.string.downloading_sku_form_maps));
				actionArtDataList = ServerConnection.GetDataString("Action.asmx", "GetActionMatrix");
				
				// КОМПАНИИ
				publishProgress(context.getResources().getString(R.string.downloading_customers));
				companyDataList = ServerConnection.GetDataString("App.asmx", "GetCompany");
				
				// МАТРИЦЫ ТТ
				publishProgress(context.getResources().getString(R.string.downloading_customers_maps));
				companyPointMapDataList = ServerConnection.GetDataString("App.asmx", "GetCompanyPointMap");
				
				// ТИПЫ ФОТООТЧЕТОВ
				publishProgress(context.getResources().getString(R.string.downloading_photoreports_types));
				photoCategoryDataList = ServerConnection.GetDataString("App.asmx", "GetPhotoCategory");
				
				// ТИПЫ ЗАДАЧ
				publishProgress(context.getResources().getString(R.string.downloading_types_tasks));
				taskCategoryDataList = ServerConnection.GetDataString("App.asmx", "GetTaskCategory");
				
				// ВОПРОСЫ
				publishProgress(context.getResources().getString(R.string.downloading_questions));
				questionDataList = ServerConnection.GetDataString("App.asmx", "GetQuestion");
				questionOptionDataList = ServerConnection.GetDataString("App.asmx", "GetQuestionOption");
				slaveQuestionDataList = ServerConnection.GetDataString("App.asmx", "GetSlaveQuestion");
				linkedQuestionDataList = ServerConnection.GetDataString("App.asmx", "GetLinkedQuestion");
				questionArtRangeDataList = ServerConnection.GetDataString("App.asmx", "GetArtQuestionRange");
				
				// НАСТРОЙКИ КОМПАНИЙ
				publishProgress(context.getResources().getString(R.string.downloading_company_settings));
				companySettingDataList = ServerConnection.GetDataString("App.asmx", "GetCompanySetting");
				
				// ПОЛЬЗОВАТЕЛИ
				if (showProgress){
					publishProgress(context.getResources().getString(R.string.downloading_users));
				}
				userRoleDataList = ServerConnection.GetDataString("APP.asmx", "GetUserRole");
				userDataList = ServerConnection.GetDataString("APP.asmx", "GetUser");
				
				// МАТРИЦЫ ПОЛЬЗОВАТЕЛЕЙ
				if (showProgress){
					publishProgress(context.getResources().getString(R.string.downloading_users_maps));
				}
				userPointDataList = ServerConnection.GetDataString("APP.asmx", "GetUserPointMap");
								
				// СТАНДАРТЫ
				if (showProgress){
					publishProgress(context.getResources().getString(R.string.downloading_standarts));
				}
				standartDataList = ServerConnection.GetDataString("APP.asmx", "GetStandart");
				standartPointDataList = ServerConnection.GetDataString("APP.asmx", "GetStandartMap");
				standartFileDataList = ServerConnection.GetDataString("APP.asmx", "GetStandartFile");

				// ОТВЕТЫ
				if (Helper.getSession("settingLastAnswer").equals("1")){
					if (showProgress){
						publishProgress(context.getResources().getString(R.string.downloading_last_answers));
					}
					lastAnswerDataList = ServerConnection.GetDataString("App.asmx", "GetLastAnswer");
				}
				
				// АТРИБУТЫ ТТ
				publishProgress(context.getResources().getString(R.string.downloading_stores_attributes));
				pointAttributeDataList = ServerConnection.GetDataString("App.asmx", "GetPointAttribute");
				pointAttributeValueDataList = ServerConnection.GetDataString("App.asmx", "GetPointAttributeValue");
				
				// ПОЛУЧАЕМ МАГНИТ
				publishProgress(context.getResources().getString(R.string.downloading_magnit));
				magnitDataList = ServerConnection.GetDataString("App.asmx", "GetMagnit");
				
				// ПЕРЕСИНХРОНИЗИРУЕМ ДАТУ ПРИВЯЗАННУЮ К ВРЕМЕННОЙ ЗОНЕ
				// ---------------------------- 
				try{
					// Coordinates default to "0.0" when the visit coordinates are missing from the
					// session; for example, empty VisitLat and VisitLon lead to
					// getCurrentNetworkTime("0.0", "0.0").
					String lat = "0.0";
					String lon = "0.0";
					if (!Helper.getSession("VisitLat").equals("")){
						lat = Helper.getSession("VisitLat");											
					}
					if (!Helper.getSession("VisitLon").equals("")){
						lon = Helper.getSession("VisitLon");											
					}						
					
					// When TimeZoneId_Fake is "YES", the stored zone is cleared before the network
					// time call.
					if (Helper.getSession("TimeZoneId_Fake").equals("YES")){
						Helper.setSession("TimeZoneId", ""); //пусть сервер сам определиться
					}
					
					// Any exception from this resync is caught by the empty catch below, so the
					// refresh goes on to the working-set downloads.
					Helper.getCurrentNetworkTime(lat, lon);				
				}
				catch (Exception e) {}
				// ---------------------------- 
			}
			
			// From here the downloads run in both modes, as long as the connection test returned
			// 0.
			if (showProgress){
				publishProgress(context.getResources().getString(R.string.downloading_tasks));
			}
			taskDataList = ServerConnection.GetDataString("App.asmx", "GetTask");									
			
			// Messages are downloaded under the tasks label; the messages label published next
			// covers the ticket downloads.
			messageDataList = ServerConnection.GetDataString("App.asmx","GetMessage");
			if (showProgress){
				publishProgress(context.getResources().getString(R.string.downloading_messages));
			}
			ticketDataList = ServerConnection.GetDataString("APP.asmx", "GetTicket");
			adminTicketDataList = ServerConnection.GetDataString("APP.asmx", "GetTicketAdmin");
			if (showProgress){
				publishProgress(context.getResources().getString(R.string.downloading_focus_tasks));
			}
			taskFocusDataList = ServerConnection.GetDataString("App.asmx", "GetFocusTask");
			taskFocusTailDataList = ServerConnection.GetDataString("App.asmx", "GetFocusTaskTail");
			taskFocusFileDataList = ServerConnection.GetDataString("App.asmx", "GetFocusTaskFiles");
			taskFocusArtDataList = ServerConnection.GetDataString("App.asmx", "GetFocusTaskArt");
			
			// СОТРУДНИКИ
			publishProgress(context.getResources().getString(R.string.downloading_users_visits));
			slaveDataList = ServerConnection.GetDataString("App.asmx", "GetSlave");
			slavePointDataList = ServerConnection.GetDataString("App.asmx", "GetSlaveVisit");
			// Slave photos and article answers use GetDataSlavePhoto and are requested only when
			// slavePoint.Borned is set in the session; otherwise both stay null.
			if (!Helper.getSession("slavePoint.Borned").equals("")){
				slavePhotoDataList = ServerConnection.GetDataSlavePhoto("App.asmx", "GetSlavePhoto2");
				slaveArtsAnswersList = ServerConnection.GetDataSlavePhoto("App.asmx", "GetSlaveArtsAnswers");				
			}		
		}
		// Сохраняем данные
		
		if (showProgress){
			// СЕТИ
			publishProgress(context.getResources().getString(R.string.unzipping_chains) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			// Each label in the save step adds " - " and loading_saved_data when errorCode is
			// nonzero. For example, a failed test shows the chains label with that suffix while
			// setCash receives a null Networks list.
			dbHelper.setCash("Networks", networkDataList);
			
			// МАГАЗИНЫ
			publishProgress(context.getResources().getString(R.string.unzipping_stores) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			// Points must be cached before the IsVisit update below, which reads the PhotoReports
			// rows already stored locally.
			dbHelper.setCash("Points", pointDataList);
			// Marks a point as visited when a photo report exists for it with today's date from
			// Helper.getCurrentDate(). The date is concatenated into the SQL, so its format must
			// match how PhotoReports.Borned is stored. This runs right after Points is cached so
			// the flag applies to the fresh rows.
			dbHelper.execSQL("update Points set IsVisit = 1 where _id in (select distinct PointID from PhotoReports where Borned = '" + Helper.getCurrentDate() + "')");
			// ТОВАРНЫЕ ГРУППЫ
			publishProgress(context.getResources().getString(R.string.unzipping_product_groups) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("Categories", categoryDataList);
			
			// БРЕНДЫ
			publishProgress(context.getResources().getString(R.string.unzipping_brands) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("Brands", brandDataList);
			
			// SKU
			publishProgress(context.getResources().getString(R.string.unzipping_sku) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("Arts", artDataList);
			
			// ИНФОРМАЦИЯ ПО SKU
			publishProgress(context.getResources().getString(R.string.unzipping_info_sku) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("ArtPhotos", artPhotoDataList);
			dbHelper.setCash("ArtLinks", artLinksDataList);
			
			// СЕТЕВЫЕ МАТРИЦЫ
			publishProgress(context.getResources().getString(R.string.unzipping_network_maps) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("ArtNetworkMaps", artNetworkDataList);
			
			// МАТРИЦЫ МАГАЗИНОВ
			publishProgress(context.getResources().getString(R.string.unzipping_point_maps) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("ArtPointMaps", artPointDataList);
			
			// ФОРМЫ ИССЛЕДОВАНИЙ
			publishProgress(context.getResources().getString(R.string.unzipping_forms) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("Actions", actionDataList);
			
			// МАТРИЦЫ ТОЧЕК К ИССЛЕДОВАНИЯМ
			publishProgress(context.getResources().getString(R.string.unzipping_forms_maps) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("ActionPointMaps", actionPointDataList);
			
			// МАТРИЦЫ БРЕНДОВ К ИССЛЕДОВАНИЯМ
			publishProgress(context.getResources().getString(R.string.unzipping_brands_maps) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("ActionBrandMaps", actionBrandDataList);
			
			// МАТРИЦЫ SKU К ИССЛЕДОВАНИЯМ
			publishProgress(context.getResources().getString(R.string.unzipping_forms_sku_maps) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("ActionArtMaps", actionArtDataList);
			
			// КОМПАНИИ
			publishProgress(context.getResources().getString(R.string.unzipping_customers) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("Companies", companyDataList);
			
			// МАТРИЦЫ ТТ
			publishProgress(context.getResources().getString(R.string.unzipping_customers_maps) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("CompanyPointMaps", companyPointMapDataList);
			
			// ТИПЫ ФОТООТЧЕТОВ	
			publishProgress(context.getResources().getString(R.string.unzipping_photoreports_types) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("PhotoCategories", photoCategoryDataList);

			// ТИПИ ЗАДАЧ	
			publishProgress(context.getResources().getString(R.string.unzipping_tasks_types) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("TaskCategories", taskCategoryDataList);
			
			// ВОПРОСЫ
			publishProgress(context.getResources().getString(R.string.unzipping_questions) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("Questions", questionDataList);
			dbHelper.setCash("QuestionOptions", questionOptionDataList);
			dbHelper.setCash("SlaveQuestions", slaveQuestionDataList);
			dbHelper.setCash("LinkedQuestions", linkedQuestionDataList);
			dbHelper.setCash("ArtQuestionRanges", questionArtRangeDataList);
			
			// СИСТЕМНЫЕ НАСТРОЙКИ
			publishProgress(context.getResources().getString(R.string.update_system_settings) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			// System and company settings are cached here, after the reference tables, even though
			// they were downloaded first.
			dbHelper.setCash("SystemSettings", systemSettingDataList);
			
			// НАСТРОЙКИ КОМПАНИЙ
			publishProgress(context.getResources().getString(R.string.update_company_settings) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("CompanySettings", companySettingDataList);
			
			// ПОЛЬЗОВАТЕЛИ
			publishProgress(context.getResources().getString(R.string.unzipping_users) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("Roles", userRoleDataList);	
			dbHelper.setCash("Users", userDataList);	
			
			// МАТРИЦЫ ПОЛЬЗОВАТЕЛЕЙ	
			publishProgress(context.getResources().getString(R.string.unzipping_users_maps) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("UserPointMaps", userPointDataList);
			
			// СТАНДАРТЫ	
			publishProgress(context.getResources().getString(R.string.unzipping_standarts) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("Standarts", standartDataList);
			dbHelper.setCash("StandartPointMaps", standartPointDataList);
			dbHelper.setCash("StandartFiles", standartFileDataList);
			
			// ОТВЕТЫ	
			if (Helper.getSession("settingLastAnswer").equals("1")){
				publishProgress(context.getResources().getString(R.string.unzipping_last_answers) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
				dbHelper.setCash("LastAnswers", lastAnswerDataList);
			}
			
			// АТРИБУТЫ ТТ	
			publishProgress(context.getResources().getString(R.string.unzipping_stores_attributes) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("PointAttributes", pointAttributeDataList);
			dbHelper.setCash("PointAttributeValues", pointAttributeValueDataList);
			
			// МАГНИТ
			publishProgress(context.getResources().getString(R.string.unzipping_magnit) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
			dbHelper.setCash("Magnit", magnitDataList);
		}
				
		// The save step runs in both modes from here; in a light refresh these are the only tables
		// written.
		if (showProgress){ publishProgress(context.getResources().getString(R.string.update_tasks) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));	}
		// In a light refresh the status line is never updated; this label and the next two go
		// through publishProgress only in a full refresh.
		dbHelper.setCash("Tasks", taskDataList);
		dbHelper.setCash("Messages", messageDataList);
		
		if (showProgress){ publishProgress(context.getResources().getString(R.string.update_messages) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));	}
		dbHelper.setCash("Tickets", ticketDataList);
		dbHelper.setCash("AdminTickets", adminTicketDataList);
			
		if (showProgress){ publishProgress(context.getResources().getString(R.string.update_focus_tasks) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));	}
		dbHelper.setCash("FocusTasks", taskFocusDataList);
		dbHelper.setCash("FocusTail", taskFocusTailDataList);
		dbHelper.setCash("FocusFiles", taskFocusFileDataList);
		dbHelper.setCash("FocusArtMaps", taskFocusArtDataList);
		
		// СОТРУДНИКИ	
		publishProgress(context.getResources().getString(R.string.update_employees) + ((errorCode != 0) ? " - " + context.getResources().getString(R.string.loading_saved_data) : ""));
		dbHelper.setCash("Slave", slaveDataList);
		dbHelper.setCash("SlavePoints", slavePointDataList);
		// Null when slavePoint.Borned was empty or the connection test failed.
		dbHelper.setCash("SlavePhotos", slavePhotoDataList);
		dbHelper.setCash("SlaveArtsAnswers", slaveArtsAnswersList);
	
		return null;
	}
	
	/**
	 * Runs on the UI thread. It dismisses the dialog, then, in a full refresh only, rebuilds data,
	 * checks the version, starts ServiceSend, reports device info and may show a connection
	 * dialog. In both modes it ends by clearing workplace.query and reloading points.
	 */
	@Override
	protected void onPostExecute(Void unused) {
		// Null in a light refresh; a dialog that is no longer showing is not dismissed again.
		if (progress != null){
			if (progress.isShowing()) {
				progress.dismiss();
			}
		}
		
		if (showProgress){
	 		// Runs first in the full-refresh branch, before the settings are reloaded and before
	 		// the version and session checks that follow.
	 		dbHelper.clearBase();
	 		
	 		try {
		 		// Stores the installed versionName in the session for the version check and for
		 		// the AppVersion field below; on failure it is only logged and VersionName keeps
		 		// its previous value.
		 		Helper.setSession("VersionName", this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName);
			} catch (Exception e) {
				SetLog.write("Error read version name", e.getMessage());				
			}
	 	
	 		// Both settings loads run before the settingNewVersionExists and settingOnlineSendOff
	 		// checks below.
	 		dbHelper.getCashSystemSetting();
			dbHelper.getCashCompanySetting();
			
			// The update prompt appears only when the server flags a new version and the installed
			// version name differs from VERSION_ANDROID in the session. It also sets
			// workplace.NeedUpdate and empties the error log before the dialog is shown.
			if (Helper.getSession("settingNewVersionExists").equals("1") && !Helper.getSession("VersionName").equals(Helper.getSession("VERSION_ANDROID"))){
				Helper.setSession("workplace.NeedUpdate", "YES");
				dbHelper.emptyErrorLog();
							
				AlertDialog dialog = new AlertDialog.Builder(context)
		        .setMessage(Html.fromHtml(context.getResources().getString(R.string.using_older_version_app) + " \n"))
		        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface arg0, int arg1) {
		            	try {
		            		// Opens the store page through the market: scheme;
		            		// ActivityNotFoundException is caught, so a device with no handler
		            		// leaves the tap without effect instead of crashing.
		            		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=eti.inTouch")));
		            	} catch (ActivityNotFoundException anfe) {
		            		// not exists
		            	}
		            }
		        }).create();
				dialog.show();
			}
			
			// AUTO_OFF is set to "0" before ServiceSend starts. The check after it sets "0" again
			// if the value is empty or settingOnlineSendOff is "1", and SendData below reports
			// whatever the session holds after that.
			Helper.setSession("setting.AUTO_OFF", "0");
			Intent intent = new Intent(context, ServiceSend.class);
			context.startService(intent);
			
			if (Helper.getSession("setting.AUTO_OFF").equals("") || Helper.getSession("settingOnlineSendOff").equals("1")){
				Helper.setSession("setting.AUTO_OFF", "0");
			}
			
			try {
				// Single and double quotes are removed because these values are joined into the
				// JSON text below; a model name containing a double quote would otherwise end its
				// JSON string early.
				String brand = Build.BRAND.replace("'", "").replace("\"", "");
				String model = Build.MODEL.replace("'", "").replace("\"", "");
				String versionRelease = Build.VERSION.RELEASE.replace("'", "").replace("\"", "");
				
				// The ANDROID_ID value is stored under the "IMEI" session key.
				Helper.setSession("IMEI", 
						Settings.Secure.getString(
								context.getContentResolver(), Settings.Secure.ANDROID_ID
		                )
		        );
				
				Helper.setSession("BRAND", brand);
				Helper.setSession("MODEL", model);
				Helper.setSession("VERSION", versionRelease);
			
				// Builds the payload by joining strings. The Model field holds the model and then
				// the brand, separated by a space, and SendData carries the current
				// setting.AUTO_OFF value.
				String phoneInfoJson = "{\"data\": [{ " +
		    			"\"Phone\": \"" + Helper.getSession("Phone") + "\", " +
			    		"\"Model\": \"" + model + " " + brand + "\", " +
			    		"\"Device\": \"Android native\", " +
			    		"\"Version\": \"" + versionRelease + "\", " +
			    		"\"AppVersion\": \"" + Helper.getSession("VersionName") + "\", " +
			    		"\"SendData\" :\"" + Helper.getSession("setting.AUTO_OFF") + "\"" +
		    		"}] }";
				
				// Any exception thrown while building the payload or constructing Send is logged,
				// and the rest of onPostExecute still runs.
				new Send("", "App.asmx", "SetPhoneInfo", phoneInfoJson, "");
			}
			catch (Exception e) {
				SetLog.write("Error send SetPhoneInfo", e.getMessage());				
			}
			
			// The boxed errorCode is unboxed for the switch. Codes 1 and 2 each show a dialog
			// whose positive button opens the wireless settings screen, and whose cancel button
			// only closes it; other codes show nothing.
			switch (errorCode) {			
			case 1:
	 			AlertDialog.Builder builder = new AlertDialog.Builder(context);
	 			builder.setMessage(Html.fromHtml(context.getResources().getString(R.string.no_connection_to_server))).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
	 	            public void onClick(DialogInterface dialog, int id) {
	 	     	       context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	 	            }
	 	        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	 	            public void onClick(DialogInterface dialog, int id) {
	 	            }
	 	        });
	 			AlertDialog alert = builder.create();
	 			alert.show();
	 	        break; 	        
			case 2:
				AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
				builder2.setMessage(Html.fromHtml(context.getResources().getString(R.string.no_connection_weak_segnal))).setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
	 	            public void onClick(DialogInterface dialog, int id) {
	 			       context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	 	            }
	 	        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	 	            public void onClick(DialogInterface dialog, int id) {
	 	            }
	 	        });
				AlertDialog alert2 = builder2.create();
				alert2.show();
				break;
			}
		}
		// Runs in both modes: clears the stored query, reloads points into the context and sends
		// errors.
		Helper.setSession("workplace.query", "");
		dbHelper.getPoint(context);
		dbHelper.sendError();
		
		// Slave photos are loaded here only in a light refresh.
		if (!showProgress){
			dbHelper.getSlavePhoto(context);
		}
	}	
}
