/*
 * Runs a two-tab store screen for buying hearts and viewing heart history, and handles Google Play
 * in-app billing through a BillingProcessor. The payment fragment shares the processor and reports
 * a product tap, which starts a purchase. The billing result returns through onActivityResult and
 * then onProductPurchased. That method sends the order to the server in callApi_pay_sales_add and
 * consumes the product. A successful server reply switches to the history tab, refreshes it and
 * requests the member data again. A SKU passed in the launch intent starts a purchase
 * automatically after a short delay.
 */
package com.solvira.onlbam.atv.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.solvira.onlbam.R;
import com.solvira.onlbam.adapter.MyFragmentPagerAdapter;
import com.solvira.onlbam.atv.AtvBase;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.frg.FrgBase;
import com.solvira.onlbam.frg.FrgStoreHistory;
import com.solvira.onlbam.frg.FrgStorePayment;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.FormatUtil;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.solvira.onlbam.view.SlideTabView;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

public class AtvStore extends AtvBase implements BillingProcessor.IBillingHandler {

    private MyFragmentPagerAdapter _adapter = null;
    private SlideTabView _slideTab = null;
    private ViewPager _pager = null;

    private int _selectedIndex = 0;

    /**
     * Kept as a field because callApi_pay_sales_add reads the order number and selected product
     * from this same instance after a purchase completes.
     */
    private FrgStorePayment _frgStorePayment = null;

    private BillingProcessor _bp;

    @Override
    protected void init() {
        _canFinish = true;
        _menuIndex = 3;

        _txtTopTitle.setText("스토어");

        // The activity is both the context and the handler, so billing events arrive in the
        // IBillingHandler methods below.
        _bp = new BillingProcessor(AtvStore.this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", AtvStore.this);
        _bp.initialize();

        setBinding_HeartCount();
        _txtTopHeartCount.setVisibility(View.VISIBLE);

        _adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        _slideTab.setTabViewCount(2);
        _slideTab.addTab("하트 구매");
        _slideTab.addTab("하트 내역");

        // The fragment is built here, and configureListener attaches a listener to it, so init
        // must run before configureListener.
        _frgStorePayment = new FrgStorePayment(_bp);
        _adapter.addItem(_frgStorePayment);
        _adapter.addItem(new FrgStoreHistory());

        // The tab indicator and the pager are both set to page 0 so they start in agreement.
        _slideTab.setTabOn(0);
        _pager.setAdapter(_adapter);

        _pager.setCurrentItem(0);

    /* 여기에서 하트 보유 갯수를 확인한다.*/
        callApi_member_get_by_no(null);
    // 인텐트로 SKU가 전달되면 바로 구매를 진행한다
        final String sku = getIntent().getStringExtra("EXTRAS_SKU");
        LogUtil.d("sku : " + sku);
        if(!FormatUtil.isNullorEmpty(sku))
        {
            // 1초 딜레이 후에 purchaseDirect 호출
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (_frgStorePayment != null) {
                        boolean purchaseDirectReulst = _frgStorePayment.purchaseDirect(sku);
                        LogUtil.d("purchaseDirectReulst : " + purchaseDirectReulst);
                    }
                }
            }, 1000);
        }

    }

    @Override
    protected void setView() {
        setView(R.layout.atv_store);
    }

    @Override
    protected void findView() {
        _slideTab = (SlideTabView)findViewById(R.id.slideTab);
        _pager = (ViewPager)findViewById(R.id.pager);
    }

    @Override
    protected void configureListener() {

        _frgStorePayment.setOnInAppPurchaseListener(new InterfaceSet.OnInAppPurchaseListener() {
            @Override
            public void onClick(String sku, JSONObject item, int position) {
                // The purchase result comes back through onActivityResult and
                // handleActivityResult, then onProductPurchased.
                _bp.purchase(AtvStore.this, sku);
            }
        });

        _slideTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the tab view still handles it
                // itself.
                return false;
            }
        });

        _slideTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
            @Override
            public void onClick(View view, final int pos, JSONObject item) {
                // A tab click keeps the pager, the tab indicator and the selected index in step,
                // and refreshes the fragment at that position.
                _selectedIndex = pos;

                _pager.setCurrentItem(pos);
                _slideTab.setTabOn(pos);
                FrgBase fb = (FrgBase) _adapter.getItem(pos);

                if(fb != null){
                    fb.refresh();// 새로고침
                }
                LogUtil.d("pos ::: " + pos);
            }
        });


        _pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // A swipe only moves the tab indicator; unlike a tab click, it does not refresh
                // the fragment.
                _selectedIndex = position;
                LogUtil.d("onPageSelected : " + position);
                _slideTab.setTabOn(position);
                FrgBase fb = (FrgBase) _adapter.getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The order id and purchase token from the billing details are passed to the server along
        // with the product id.
        final String order_id = details.purchaseInfo.purchaseData.orderId;
        final String token = details.purchaseInfo.purchaseData.purchaseToken;
        LogUtil.d("Inapp", "onProductPurchased, productId : " + productId);
        LogUtil.d("Inapp", "onProductPurchased, orderId : " + order_id);
        LogUtil.d("Inapp", "onProductPurchased, purchaseToken : " + token);
        callApi_pay_sales_add(productId, order_id, token);

        // Consumption is requested right after the server call is enqueued, without waiting for
        // its reply, so the same product can be bought again.
        _bp.consumePurchase(productId);
    }
    @Override
    public void onPurchaseHistoryRestored() {
        LogUtil.d("Inapp", "onPurchaseHistoryRestored");
    }
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        LogUtil.d("Inapp", "onBillingError, errorCode : " + errorCode);
    }
    @Override
    public void onBillingInitialized() {
        LogUtil.d("Inapp", "onBillingInitialized");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the result first; other results go to the base class only
        // when it does not handle them.
        if (!_bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onDestroy() {
        if (_bp != null)
            _bp.release();
        super.onDestroy();
    }

    /**
     * Checks that the completed product matches the fragment's selected product. It then sends the
     * user number, order number, price, a fixed "A", the SKU, the order id and the token, and on
     * success moves to the history tab.
     */
    private void callApi_pay_sales_add(String sku_complete, final String order_id, String token) {
        LogUtil.e("==========callApi_pay_sales_add : start==========");

        int orderNo = _frgStorePayment.getOrderNo();

        JSONObject selectItem = _frgStorePayment.getSelectedProduct();

        int price = JSONUtil.getInteger(selectItem,"price");
        final String sku = JSONUtil.getString(selectItem, "sku");

        LogUtil.d("sku_complete : " + sku_complete);
        LogUtil.d("order_id : " + order_id);
        LogUtil.d("token : " + token);
        LogUtil.d("sku : " + sku);
        LogUtil.d("price : " + price);

        // A mismatch stops the call: if the selected item's sku is null or differs from the
        // completed one, only an alert is shown and nothing is sent.
        if(!sku_complete.equals(sku))
        {
            new Alert().showAlert(getContext(), "상품 정보가 일치하지 않습니다. \n시스템 관리자에게 문의 바랍니다.");
            return;
        }

        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).pay_sales_add(SPUtil.getInstance().getUserNoEnc(getContext()), orderNo, price, "A", sku_complete, order_id, token);
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);

        call.enqueue(new CustomJsonHttpResponseHandler (getContext(), call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject obj) {
                super.onResponse(resultCode, resultMessage, obj);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("resultCode : " + resultCode);
                LogUtil.d("resultMessage : " + resultMessage);
                LogUtil.json(obj);

                if (resultCode != 0){
                    new Alert().showAlert(getContext(), resultMessage);
                }else{

                    // When the server sends no message, a default payment-complete text is shown.
                    String msg = resultMessage;

                    if(FormatUtil.isNullorEmpty(msg)){
                        msg = "결제 완료 되었습니다.";
                    }

                    Alert alert = new Alert();
                    alert.setOnCloseListener(new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {

                            // For this one SKU, closing the alert leaves the current tab as it is.
                            if(sku.equals("item.propose_7")) return;

                            // Index 1 is the history fragment, the second item added to the
                            // adapter, so closing the alert shows the heart history and refreshes
                            // it.
                            final int pos = 1;
                            _selectedIndex = pos;

                            _pager.setCurrentItem(pos);
                            _slideTab.setTabOn(pos);
                            FrgBase fb = (FrgBase) _adapter.getItem(pos);

                            if(fb != null){
                                fb.refresh();// 새로고침
                            }
                            LogUtil.d("pos ::: " + pos);

                        }
                    });
                    alert.showAlert(getContext(), msg);

                    // Calls the base class version explicitly to request the member data again, as
                    // init does, with a completion listener that does nothing.
                    AtvStore.super.callApi_member_get_by_no(new InterfaceSet.OnCompleteListener() {
                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                super.onFailure(call, e);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("onFailure");
            }

        });
    }
}
