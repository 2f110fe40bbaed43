/*
 * Shows the companies in the result extra, a JSON object whose data array holds one entry per
 * company, as a two-line list of company and legal names. Tapping an entry copies ten of its
 * fields into session keys such as Author, CompanyID and IsReport and then opens workplace. A JSON
 * error stops the build and leaves the list without an adapter.
 */
package eti.inTouch.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class userCompanyList extends AppCompatActivity {

	/**
	 * Диспетчер кнопки назад на панели действий ActionBar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles the home button by starting MainActivity rather than finishing this screen;
		// other items fall through to the default handling.
		switch (item.getItemId()) {
			case android.R.id.home:
				// Переходим на главную активити
		    	Intent callingIntent = new Intent(this, MainActivity.class);
		        startActivity(callingIntent);
	        	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_company_list);
		
	    // Прячем кнопку назад
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		ListView listView;
		
		// Rows are collected here first and the adapter is set only after the loop, so a parse
		// error leaves the list empty rather than partly filled.
		ArrayList<Map<String, String>> companyList = new ArrayList<Map<String, String>>();
		
		try {
		
			// Получаем параметр результат
			Intent intent = getIntent();
			// Парсим
			JSONObject json = new JSONObject(intent.getStringExtra("result"));
			
			// массив данных
		    JSONArray jArray = json.getJSONArray("data");
		    for (int i =0; i < jArray.length(); i++){
		        // getString throws JSONException when a key is absent, so every row must carry all
		        // eleven keys; one incomplete row aborts the whole list.
		        JSONObject row = jArray.getJSONObject(i);
		        Map<String, String> company = new HashMap<String, String>();
		        company.put("CompanyID", row.getString("CompanyID"));
		        company.put("CompanyName", row.getString("CompanyName"));
		        company.put("LegalName", row.getString("LegalName"));		        		        
		        company.put("ID", row.getString("ID"));
		        company.put("UserName", row.getString("UserName"));
		        company.put("RoleName", row.getString("RoleName"));
		        company.put("Magic", row.getString("Magic"));
		        company.put("IsRoute", row.getString("IsRoute"));
		        company.put("IsPoint", row.getString("IsPoint"));
		        company.put("IsUser", row.getString("IsUser"));
		        company.put("IsReport", row.getString("IsReport"));		        		        
		        companyList.add(company);
			}					

			listView = (ListView) findViewById(R.id.listViewCompany);
			
			// создаем adapter для двух колонок
			ListAdapter adapter = new SimpleAdapter(
					this,
					companyList,
					R.layout.layout_company_item,
	                new String[]{"CompanyName", "LegalName"},
	                new int[]{ R.id.item_CompanyName, R.id.item_CompanyDescription }
			);
				
			// SimpleAdapter maps CompanyName and LegalName onto the two text views of
			// layout_company_item. The other keys stay in each map only for the click handler.
			listView.setAdapter(adapter);


			// ListView
			listView.setOnItemClickListener(
					  new AdapterView.OnItemClickListener(){
					    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					    	// Пользователь нажал строку 
					    	Map<String, String> listMap = (Map<String, String>) listView.getItemAtPosition(position);
					    	
							// The clicked item is the map built in the loop, so these are the
							// strings parsed from JSON; its ID becomes the session's Author.
							Helper.setSession("Author", listMap.get("ID"));
							Helper.setSession("AuthorName", listMap.get("UserName"));
							Helper.setSession("RoleName", listMap.get("RoleName"));
							Helper.setSession("Magic", listMap.get("Magic"));
							Helper.setSession("CompanyID", listMap.get("CompanyID"));
							Helper.setSession("CompanyName", listMap.get("CompanyName"));
							Helper.setSession("IsRoute", listMap.get("IsRoute"));
							Helper.setSession("IsPoint", listMap.get("IsPoint"));
							Helper.setSession("IsUser", listMap.get("IsUser"));
							Helper.setSession("IsReport", listMap.get("IsReport"));

					    	Intent callingIntent = new Intent(userCompanyList.this, workplace.class);
					        startActivity(callingIntent);
					        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					    }
					  }
					);
		} catch (JSONException ex) {
			// Only the message is logged; the activity stays open with an empty list.
			SetLog.write("Error create activity userCompany", ex.getMessage());
		}

	}
}
