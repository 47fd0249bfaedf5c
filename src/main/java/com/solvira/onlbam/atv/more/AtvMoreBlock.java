/*
 * Manages a list of blocked phone numbers built from the device's contacts. At start it fetches
 * how many numbers are already registered. Once READ_CONTACTS is available, it loads contact
 * numbers on a background task that normalizes, filters and deduplicates them into _phoneList and
 * shows their count on the register button. Register sends _phoneList as one pipe-separated
 * string, and reset sends an empty list through the same call. Either one, on success, shows a
 * message and closes the screen when that message is dismissed.
 */
package com.solvira.onlbam.atv.more;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solvira.onlbam.R;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 더보기 - 아는 사람 차단
 */
public class AtvMoreBlock extends AtvBase {
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the two
	 * only need to be equal.
	 */
	private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
	
	
	private TextView _txtDesc = null;
	private Button _btnRegist = null;
	private Button _btnRemoveAll = null;
	
	/**
	 * Starts empty and is replaced whole by LoadContactsTask. If contacts never load, register
	 * sends an empty phone string, which is the same request that reset sends.
	 */
	private List<String> _phoneList = new ArrayList<>();
	
	@Override
	protected void setView() {
		setView(R.layout.atv_more_block);
	}
	
	@Override
	protected void findView() {
		_txtDesc = (TextView) findViewById(R.id.txtDesc);
		_btnRegist = (Button) findViewById(R.id.btnRegist);
		_btnRemoveAll = (Button) findViewById(R.id.btnRemoveAll);
		
	}
	
	@Override
	protected void init() {
		
		_txtTopTitle.setText("아는 사람 차단");
		_baseTopBottom.setVisibility(View.GONE);
		
		
		// The count request and the contacts load run independently; neither waits for the other,
		// and each updates its own view.
		callApi_blockFriend_get_cnt();
		
		checkPermissionContacts();
		
		
	}

	@Override
	protected void configureListener() {
		
		_btnRegist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				callApi_blockFriend_ins(_phoneList);
				
			}
		});
		
		_btnRemoveAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			
				Alert alert = new Alert();
				alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
						// Resets only when the alert reports which == 1; any other close of the
						// alert does nothing.
						if (which == 1)
							callApi_blockFriend_ins(new ArrayList<String>());
					}
				});
				alert.showAlert(getContext(), "초기화 하시겠습니까?", false, new String[]{"확인", "취소"});
				
			}
		});
		
		
	}
	
    private void checkPermissionContacts() {
        // Before Android M the permission is granted at install, so contacts load directly. From M
        // on it is checked at run time and requested if missing, and the load resumes in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
                new LoadContactsTask().execute();
            }
        } else {
            new LoadContactsTask().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int _requestCode, String _permissions[], int[] _grantResults) {
        switch (_requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (_grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionContacts();
                } else {
                    Toast.makeText(this, "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Reads phone rows from the contacts provider off the main thread. All UI work is posted back
     * with runOnUiThread, so onPostExecute has nothing to do.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            String phoneNumber;

            ContentResolver cr = getContext().getContentResolver();
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY};
            String sortOrder = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC";
            // Sorted by the primary sort key with localized collation, so numbers are gathered in
            // contact-name order; a null cursor skips the whole load.
            Cursor contacts = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, sortOrder);

            if (contacts != null) {
                int phoneIdx = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameIdx = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                // The numbers are gathered in a list of their own, which replaces _phoneList on
                // the UI thread, so a tap meanwhile sends the whole previous list. With zero rows
                // the previous list and button label are left unchanged.
                if (contacts.getCount() > 0) {
                    final List<String> phoneList = new ArrayList<>();
                    
                    while (contacts.moveToNext()) {

                        try {
                            phoneNumber = contacts.getString(phoneIdx);
                            
                            if( TextUtils.isEmpty(phoneNumber)) continue;
                            
                            // The spaced form is replaced first, because otherwise "+82
                            // 10-1234-5678" would become "0 10-1234-5678" and fail the prefix
                            // test. With this order it becomes "010-1234-5678".
                            phoneNumber = phoneNumber.replace("+82 ", "0");
                            phoneNumber = phoneNumber.replace("+82", "0");
                            
                            // Only numbers starting with one of these six prefixes are kept. The
                            // test runs before dashes are removed, which still matches because the
                            // prefix is the first three characters, as in "010-1234-5678".
                            if (!phoneNumber.startsWith("010")
                                    && !phoneNumber.startsWith("011")
                                    && !phoneNumber.startsWith("016")
                                    && !phoneNumber.startsWith("017")
                                    && !phoneNumber.startsWith("018")
                                    && !phoneNumber.startsWith("019")
                                    ) {
                                continue;
                            }
                            
                            // Only dashes are removed, so "010-1234-5678" is stored as
                            // "01012345678".
                            phoneNumber = phoneNumber.replace("-", "");
                            
                            // Duplicates are checked on the normalized form, so "+82 10-1234-5678"
                            // and "010-1234-5678" count once.
                            if( phoneList.contains(phoneNumber)) continue;
                            phoneList.add(phoneNumber);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    AtvMoreBlock.this.runOnUiThread(new Runnable() {
                		
                		@Override
                		public void run() {
                			_phoneList = phoneList;
                			// The label shows the deduplicated count, formatted by
                			// FormatUtil.toPriceFormat.
                			_btnRegist.setText(String.format("연락처 %s개 모두 등록", FormatUtil.toPriceFormat(_phoneList.size())));
                		}
                	});
                }
                contacts.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void _result) {
            super.onPostExecute(_result);
           
        }

    }
	
	/**
	 * 아는 사람 차단 등록
	 */
	private void callApi_blockFriend_ins(List<String> list){
			
		LogUtil.e("==========callApi_blockFriend_ins : start==========");
		
		// API
		APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
		
		// PARAMETER
		String p_sMemberNoEnc = SPUtil.getInstance().getUserNoEnc(getContext());
		// Joins the numbers with "|" and then drops the trailing separator, so
		// ["01011112222","01033334444"] gives "01011112222|01033334444". An empty list gives "",
		// and the length check skips substring, which would otherwise be called with an end of -1.
		String phone = "";
		for( String p : list){
			phone += p + "|";
		}
		
		if( phone.length() > 0){
			phone = phone.substring(0, phone.length() - 1);
		}
		
		Call call = apiInterface.blockFriend_ins(p_sMemberNoEnc, phone);
		final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
		call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()){
			
			@Override
			public void onResponse(final int resultCode, final String resultMessage, final JSONObject response) {
				super.onResponse(resultCode, resultMessage, response);
				
				ProgressDialogUtil.dismiss(dialog);
				
				LogUtil.d("resultCode : " + resultCode);
				LogUtil.d("resultMessage : " + resultMessage);
				LogUtil.json(response);
				
				// A non-zero result only shows the server message, and the screen stays open.
				if (resultCode != 0) {
					new Alert().showAlert(AtvMoreBlock.this.getContext(), resultMessage);
					return;
				}
				
				// On success the server message is shown, or a fixed text when it is null or
				// empty, and closing it finishes the activity; this holds for both register and
				// reset.
				String msg = FormatUtil.isNullorEmpty(resultMessage) ? "처리 되었습니다." : resultMessage;
				Alert alert = new Alert();
				alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
						finish();
					}
				});
				alert.showAlert(AtvMoreBlock.this.getContext(), msg);
				
			}
			
			@Override
			public void onFailure(final Call<JsonObject> call, final Throwable t) {
				super.onFailure(call, t);
				ProgressDialogUtil.dismiss(dialog);
				
				LogUtil.d("onFailure");
			}
			
		});
		
	}
	
	
	
	/**
	 * 아는 사람 차단 등록 개수
	 */
	private void callApi_blockFriend_get_cnt(){
			
		LogUtil.e("==========blockFriend_get_cnt : start==========");
		
		// API
		APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
		
		// PARAMETER
		String p_sMemberNoEnc = SPUtil.getInstance().getUserNoEnc(getContext());
		
		Call call = apiInterface.blockFriend_get_cnt(p_sMemberNoEnc);
		final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
		call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()){
			
			@Override
			public void onResponse(final int resultCode, final String resultMessage, final JSONObject response) {
				super.onResponse(resultCode, resultMessage, response);
				
				ProgressDialogUtil.dismiss(dialog);
				
				LogUtil.d("resultCode : " + resultCode);
				LogUtil.d("resultMessage : " + resultMessage);
				LogUtil.json(response);
				
				if (resultCode != 0) {
					new Alert().showAlert(AtvMoreBlock.this.getContext(), resultMessage);
					return;
				}
				
				// The count is the integer "data" of the response, or 0 when it is absent; only
				// the description text is updated.
				int data = JSONUtil.getInteger(response, "data", 0);


				_txtDesc.setText(String.format("%s 개의 번호가 등록되어 있습니다.", FormatUtil.toPriceFormat(data)));
				
			}
			
			@Override
			public void onFailure(final Call<JsonObject> call, final Throwable t) {
				super.onFailure(call, t);
				ProgressDialogUtil.dismiss(dialog);
				
				LogUtil.d("onFailure");
			}
			
		});
		
	}
	

}
