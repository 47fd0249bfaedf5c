/*
 * Builds the store screen from two server lists, products and point-saving rules, and turns a
 * product choice into a server order number for an in-app purchase. init() requests the product
 * list, which is kept in _list and split into three containers by product_type and sku. It also
 * requests the rule list, which fills _baseSave. A tap on a product row, or purchaseDirect() with
 * a matching sku, stores that product in _jsonSelectedProduct and calls callApi_pay_order_add.
 * When the order is created, its number is saved in _order_no and passed with the sku and product
 * to the listener set through setOnInAppPurchaseListener.
 */
package com.solvira.onlbam.frg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.solvira.onlbam.R;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.DateUtil;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.solvira.onlbam.widet.ItemStoreHeart;
import com.solvira.onlbam.widet.ItemStoreHeartEvent;
import com.solvira.onlbam.widet.ItemStoreHeartSave;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

@SuppressLint("ValidFragment")
public class FrgStorePayment extends FrgBase {

    private LinearLayout _basePaymentEvent = null; // 이벤트(가입10일이내인경우노출, 10일 지난경우 비노출)
    private LinearLayout _basePaymentEventBody = null; // 이벤트
    private LinearLayout _baseItem = null; // 아이템
    private LinearLayout _basePayment = null; // 결제
    private LinearLayout _baseSave = null; // 포인트적립

    private BillingProcessor _bp = null; // 결제 프로세스(라이브러리)
    /**
     * Set by every product tap or purchaseDirect match before the order request is sent, and read
     * back through getSelectedProduct().
     */
    private JSONObject _jsonSelectedProduct = null; // 선택한 결제 아이템 정보
    /**
     * Stays -1 until an order response succeeds while a listener is set.
     */
    private int _order_no = -1; // 서버에서 받은 order no
    /**
     * Null until the product request succeeds, so purchaseDirect returns false before then.
     */
    private JSONArray _list = null; // 결제 상품 리스트
    /**
     * Receives sku, product and order number once an order exists; with no listener the order is
     * still created on the server but nothing further happens on the device.
     */
    private InterfaceSet.OnInAppPurchaseListener _listener = null;

    /**
     * Holds the last event row built; each event product still gets its own view in
     * _basePaymentEventBody.
     */
    private ItemStoreHeartEvent _itemStoreHeartEvent = null;

    @SuppressLint("ValidFragment")
    public FrgStorePayment(BillingProcessor bp) {
        _bp = bp;
    }

    /*********************************************************************************************
     ** InterfaceSet.OnInAppPurchaseListener
     *********************************************************************************************/
    public void setOnInAppPurchaseListener(InterfaceSet.OnInAppPurchaseListener listener) {
        _listener = listener;
    }

    @Override
    protected void setView() {
        setView(R.layout.frg_store_payment);
    }

    @Override
    protected void findView() {
        _basePaymentEvent = (LinearLayout) findViewById(R.id.basePaymentEvent);
        _basePaymentEventBody = (LinearLayout) findViewById(R.id.basePaymentEventBody);
        _baseItem = (LinearLayout) findViewById(R.id.baseItem);
        _basePayment = (LinearLayout) findViewById(R.id.basePayment);
        _baseSave = (LinearLayout) findViewById(R.id.baseSave);
    }

    @Override
    protected void configureListener() {

    }

    /**
     * The product and rule requests run independently, and each shows and closes its own progress
     * dialog.
     */
    @Override
    protected void init() {
        /** API */
        // 프로덕트 리스트
        callApi_product_get_all();

        // 구매시 포인트 적립율 리스트
        callApi_item_get_all_heart_ruleset();
        // The event section starts hidden, and the product response makes it visible only when it
        // adds an event row. Responses come later through enqueue, so this line runs first.
        _basePaymentEvent.setVisibility(View.GONE);
    }

    /**
     * Returns the product chosen last, or null before any choice.
     */
    public JSONObject getSelectedProduct() {
        return _jsonSelectedProduct;
    }

    public int getOrderNo() {
        return _order_no;
    }

    /**
     * Finds the first product in _list whose sku equals product_sku and starts its order request.
     * True means only that the request was sent, not that a purchase finished. Returns false when
     * the list is not loaded, is empty or has no such sku.
     */
    public boolean purchaseDirect(String product_sku) {
        if (_list != null && _list.length() > 0) {
            for (int i = 0; i < _list.length(); i++) {
                JSONObject jsonData = JSONUtil.getJSONObject(_list, i);

                int product_no = JSONUtil.getInteger(jsonData, "no");
                int price = JSONUtil.getInteger(jsonData, "price");
                final String sku = JSONUtil.getString(jsonData, "sku");

                if (sku.equals(product_sku)) {
                    _jsonSelectedProduct = jsonData;

                    // 구매할 주문번호 생성을 위한 api
                    callApi_pay_order_add(product_no, price, sku);
                    return true;
                }
            }
        }
        return false;
    }

    /*********************************************************************************************
     ** 프로덕트 리스트
     *********************************************************************************************/
    private void callApi_product_get_all() {
        LogUtil.e("==========callApi_product_get_all : start==========");

        // Asks for the product list for the stored user number; the progress dialog shown next is
        // closed in both onResponse and onFailure.
        Call call = APIClient.getClient().create(APIInterface.class).product_get_all(SPUtil.getInstance().getUserNoEnc(getContext()));

        // 로딩바 보여주기
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject jsonObject) {
                super.onResponse(resultCode, resultMessage, jsonObject);

                // 로딩바 싱공하면 dismiss
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(jsonObject);

                // On a non-zero code nothing is shown and _list keeps its previous value.
                if (resultCode != 0) {
                    return;
                }

                // 서버에서 받은 데이터
                _list = JSONUtil.getJSONArray(jsonObject, "data");

                // All three containers are emptied first, so a repeated response replaces the rows
                // instead of adding duplicates.
                _baseItem.removeAllViews();
                _basePayment.removeAllViews();
                _basePaymentEventBody.removeAllViews();

                for (int i = 0; i < _list.length(); i++) {
                    final JSONObject product = JSONUtil.getJSONObject(_list, i);

                    String product_type = JSONUtil.getString(product, "product_type");
                    String sku = JSONUtil.getString(product, "sku");

                    // Type H with event in the sku goes to the event section, other H products go
                    // to _basePayment, type P goes to _baseItem, and any other type is skipped.
                    if (product_type.equals("H")) {
                        if (sku.contains("event")) {
                            // 가입 10일 이내인 경우에만 이벤트 상품 노출
                            long regist_day = DateUtil.getRegistDay(FrgStorePayment.this.getContext());
                            // Example: a regist_day of 10 shows the event product and 11 leaves it
                            // out; the sku test uses case-sensitive contains.
                            if (regist_day <= 10) {
                                _itemStoreHeartEvent = new ItemStoreHeartEvent(FrgStorePayment.this.getContext());
                                _itemStoreHeartEvent.setData(product);
                                _itemStoreHeartEvent.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {
                                    @Override
                                    public void onClick(View v, int position) {
                                        // Selects the product captured for this row and sends its
                                        // own no, price and sku to create an order.
                                        _jsonSelectedProduct = product;

                                        int product_no = JSONUtil.getInteger(product, "no");
                                        int price = JSONUtil.getInteger(product, "price");
                                        String sku = JSONUtil.getString(product, "sku");

                                        // 구매할 주문번호 생성을 위한 api
                                        callApi_pay_order_add(product_no, price, sku);
                                    }
                                });
                                _basePaymentEventBody.addView(_itemStoreHeartEvent);
                                _basePaymentEvent.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ItemStoreHeart _itemStoreHeart = new ItemStoreHeart(FrgStorePayment.this.getContext());
                            _itemStoreHeart.setData(product);
                            _itemStoreHeart.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {
                                @Override
                                public void onClick(View v, int position) {
                                    // Same selection and order flow as the event row, for a
                                    // regular product.
                                    _jsonSelectedProduct = product;

                                    int product_no = JSONUtil.getInteger(product, "no");
                                    int price = JSONUtil.getInteger(product, "price");
                                    String sku = JSONUtil.getString(product, "sku");

                                    // 구매할 주문번호 생성을 위한 api
                                    callApi_pay_order_add(product_no, price, sku);
                                }
                            });
                            _basePayment.addView(_itemStoreHeart);
                        }

                    } else if (product_type.equals("P")) {
                        ItemStoreHeart _itemStoreHeart = new ItemStoreHeart(FrgStorePayment.this.getContext());
                        _itemStoreHeart.setData(product);
                        _itemStoreHeart.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {
                            @Override
                            public void onClick(View v, int position) {
                                _jsonSelectedProduct = product;

                                int product_no = JSONUtil.getInteger(product, "no");
                                int price = JSONUtil.getInteger(product, "price");
                                String sku = JSONUtil.getString(product, "sku");

                                // 구매할 주문번호 생성을 위한 api
                                callApi_pay_order_add(product_no, price, sku);
                            }
                        });
                        _baseItem.addView(_itemStoreHeart);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);

                // 에러가 날 로딩바 싱공하면 dismiss
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("onFailure");
            }
        });
    }

    /*********************************************************************************************
     ** 구매시 포인트 적립율 리스트
     *********************************************************************************************/
    private void callApi_item_get_all_heart_ruleset() {
        LogUtil.e("==========callApi_item_get_all_heart_ruleset : start==========");

        // Sends GET as the second argument with the user number; on success each entry of data
        // becomes one ItemStoreHeartSave row.
        Call call = APIClient.getClient().create(APIInterface.class).item_get_all_heart_ruleset(SPUtil.getInstance().getUserNoEnc(getContext()), "GET");

        // 로딩바 보여주기
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject jsonObject) {
                super.onResponse(resultCode, resultMessage, jsonObject);

                // 로딩바 싱공하면 dismiss
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(jsonObject);

                // A non-zero code leaves the existing rule rows in place and shows nothing.
                if (resultCode != 0) {
                    return;
                }

                // 서버 응답 정보
                JSONArray ruleList = JSONUtil.getJSONArray(jsonObject, "data");

                // Cleared before adding, so the rows reflect only this response.
                _baseSave.removeAllViews();
                for (int i = 0; i < ruleList.length(); i++) {
                    JSONObject jsonData = JSONUtil.getJSONObject(ruleList, i);

                    ItemStoreHeartSave _itemStoreHeartSave = new ItemStoreHeartSave(FrgStorePayment.this.getContext());
                    _itemStoreHeartSave.setData(jsonData);
                    _baseSave.addView(_itemStoreHeartSave);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);

                // 에러가 날 로딩바 싱공하면 dismiss
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("onFailure");
            }
        });
    }

    /*********************************************************************************************
     ** api - 구매할 주문번호 생성을 위한 api
     *********************************************************************************************/
    private void callApi_pay_order_add(int product_no, int price, final String sku) {
        LogUtil.e("==========callApi_pay_order_add : start==========");

        // Asks the server to create an order for this product number and price for the stored
        // user; sku is kept only to pass to the listener.
        Call call = APIClient.getClient().create(APIInterface.class).pay_order_add(SPUtil.getInstance().getUserNoEnc(getContext()), product_no, price);

        // 로딩바 보여주기
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);

        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject jsonObject) {
                super.onResponse(resultCode, resultMessage, jsonObject);

                // 로딩바 싱공하면 dismiss
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(jsonObject);

                // A non-zero code shows the server message; no order number is stored and the
                // listener is not called.
                if (resultCode != 0) {
                    new Alert().showAlert(FrgStorePayment.this.getContext(), resultMessage);
                    return;
                }

                // 서버 응답 정보
                int orderNo = JSONUtil.getInteger(jsonObject, "data");

                // inapp 구매를 위한 리스너
                if (_listener != null) {
                    LogUtil.d("inapp start 1");
                    // The order number read from data is stored only when a listener exists, so
                    // getOrderNo() otherwise keeps its earlier value.
                    _order_no = orderNo;
                    // The sku is this call's argument, while the product is whatever
                    // _jsonSelectedProduct holds when the response arrives.
                    _listener.onClick(sku, _jsonSelectedProduct, orderNo);
                    LogUtil.d("inapp start 2");
                }
            }

            // A network failure only closes the progress dialog; no message is shown and no state
            // changes.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);

                // 에러가 날 로딩바 싱공하면 dismiss
                ProgressDialogUtil.dismiss(dialog);

                LogUtil.d("onFailure");
            }
        });
    }

    /*********************************************************************************************
     ** 프레그먼트에 새로운액션이 들어왔을때 호출
     *********************************************************************************************/
    @Override
    public void refresh() {
    }
}
