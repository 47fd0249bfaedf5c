/*
 * Shows a ranking of up to five male and five female members, together with the period the ranking
 * covers. refresh requests the ranking for the signed-in user. On status 0 the response's data
 * array is kept in _list, and setDataBinding writes row i into the i-th male and female
 * ItemStarRank with rank i+1, then swaps the no-data panel for the ranking panel. Tapping a ranked
 * member goes through tryGoProfile, which blocks members of the user's own sex before asking the
 * server whether the profile may be opened.
 */
package com.solvira.onlbam.frg.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.solvira.onlbam.R;
import com.solvira.onlbam.common.InterfaceSet;
import com.solvira.onlbam.frg.FrgBase;
import com.solvira.onlbam.network.APIClient;
import com.solvira.onlbam.network.APIInterface;
import com.solvira.onlbam.network.CustomJsonHttpResponseHandler;
import com.solvira.onlbam.util.Alert;
import com.solvira.onlbam.util.AlertPop;
import com.solvira.onlbam.util.JSONUtil;
import com.solvira.onlbam.util.LogUtil;
import com.solvira.onlbam.util.ProgressDialogUtil;
import com.solvira.onlbam.util.SPUtil;
import com.solvira.onlbam.widet.ItemStarRank;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

@SuppressLint("ValidFragment")
public class FrgStar extends FrgBase
{
    //region Local property
    private View _baseNodata_Star           = null;
    private View _baseLinear                = null;
    private TextView _txtDate               = null;
    private TextView _txtInfo               = null;
    /**
     * The slot fields are declared out of rank order; rank order comes only from the order in
     * which init adds them to _mList and _fList.
     */
    private ItemStarRank _mStarRank01       = null;
    private ItemStarRank _fStarRank01       = null;
    private ItemStarRank _mStarRank02       = null;
    private ItemStarRank _mStarRank03       = null;
    private ItemStarRank _mStarRank04       = null;
    private ItemStarRank _mStarRank05       = null;
    private ItemStarRank _fStarRank02       = null;
    private ItemStarRank _fStarRank03       = null;
    private ItemStarRank _fStarRank04       = null;
    private ItemStarRank _fStarRank05       = null;

    /**
     * Last ranking array from the server, with one row per rank holding st_dttm, ed_dttm,
     * m_member_info and f_member_info; it stays null until the first status 0 response.
     */
    private JSONArray _list                 = null;
    /**
     * Index i of _list is bound to element i of these lists, so each list's order is the rank
     * order.
     */
    private List<ItemStarRank> _mList       = new ArrayList<ItemStarRank>();
    private List<ItemStarRank> _fList       = new ArrayList<ItemStarRank>();
    //endregion

    //region 초기화
    @SuppressLint("ValidFragment")
    public FrgStar(){ }

    @Override
    protected void setView() { setView(R.layout.frg_main_star);    }

    @Override
    protected void findView()
    {
        this._baseNodata_Star           = (View)findViewById(R.id.baseNodata_Star);
        this._baseLinear                = (View)findViewById(R.id.baseLinear);
        this._txtDate                   = (TextView)findViewById(R.id.txtDate);
        this._txtInfo                   = (TextView)findViewById(R.id.txtInfo);
        this._mStarRank01               = (ItemStarRank)findViewById(R.id.mStarRank01);
        this._fStarRank01               = (ItemStarRank)findViewById(R.id.fStarRank01);
        this._mStarRank02               = (ItemStarRank)findViewById(R.id.mStarRank02);
        this._mStarRank03               = (ItemStarRank)findViewById(R.id.mStarRank03);
        this._mStarRank04               = (ItemStarRank)findViewById(R.id.mStarRank04);
        this._mStarRank05               = (ItemStarRank)findViewById(R.id.mStarRank05);
        this._fStarRank02               = (ItemStarRank)findViewById(R.id.fStarRank02);
        this._fStarRank03               = (ItemStarRank)findViewById(R.id.fStarRank03);
        this._fStarRank04               = (ItemStarRank)findViewById(R.id.fStarRank04);
        this._fStarRank05               = (ItemStarRank)findViewById(R.id.fStarRank05);
    }

    @Override
    protected void init()
    {
        // Element 0 is rank 1 and element 4 is rank 5, because setDataBinding calls setRank(i + 1)
        // on element i. This needs findView to have filled the fields already.
        this._mList.add(this._mStarRank01);
        this._mList.add(this._mStarRank02);
        this._mList.add(this._mStarRank03);
        this._mList.add(this._mStarRank04);
        this._mList.add(this._mStarRank05);
        this._fList.add(this._fStarRank01);
        this._fList.add(this._fStarRank02);
        this._fList.add(this._fStarRank03);
        this._fList.add(this._fStarRank04);
        this._fList.add(this._fStarRank05);

        // Starting in the no-data state means an empty array, a failed call or a non-zero status
        // leaves the screen showing no data.
        this._baseNodata_Star.setVisibility(View.VISIBLE);
        this._baseLinear.setVisibility(View.GONE);
    }

    /**
     * Each refresh sends a new request; the slots keep their current contents until a status 0
     * response rebinds them.
     */
    @Override
    public void refresh() { callApi_stars_get_all(); }

    @Override
    protected void configureListener()
    {
        this._txtInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlertPop pop = new AlertPop();
                // The close listener does nothing, because the popup only shows information.
                pop.setOnCloseListener(new InterfaceSet.OnCloseListener()
                {
                    @Override
                    public void onClose(DialogInterface dialog, int which) { }
                });

                pop.showStarInfo(getContext());
            }
        });
    }
    //endregion

    //region Local function
    private void setDataBinding()
    {
        // With an empty array the loop body never runs, so the panels keep their previous
        // visibility.
        for(int i=0; i<_list.length(); i++)
        {
            JSONObject row = JSONUtil.getJSONObject(_list, i);

            // The period label is taken from row 0 only. Each timestamp is cut to its first ten
            // characters, and the two parts are joined as "start ~ end".
            if(i==0)
            {
                String st_dttm = JSONUtil.getString(row, "st_dttm").substring(0, 10);
                String ed_dttm = JSONUtil.getString(row, "ed_dttm").substring(0, 10);
                this._txtDate.setText(st_dttm + " ~ " + ed_dttm);
            }

            JSONObject m_member_info = JSONUtil.getJSONObject(row, "m_member_info");
            JSONObject f_member_info = JSONUtil.getJSONObject(row, "f_member_info");

            // The sex code sent to tryGoProfile is fixed per list: "M" for every male slot and "F"
            // for every female slot, whatever the member data holds.
            this._mList.get(i).setData(m_member_info);
            this._mList.get(i).setRank(i + 1);
            this._mList.get(i).setOnClickJsonListener(new InterfaceSet.OnClickJsonListener()
            {
                @Override
                public void onClick(View v, int position, JSONObject json)
                {
                    tryGoProfile("M", json);
                }
            });

            this._fList.get(i).setData(f_member_info);
            this._fList.get(i).setRank(i + 1);
            this._fList.get(i).setOnClickJsonListener(new InterfaceSet.OnClickJsonListener()
            {
                @Override
                public void onClick(View v, int position, JSONObject json)
                {
                    tryGoProfile("F", json);
                }
            });

            // The panels switch as soon as any row has been bound.
            this._baseNodata_Star.setVisibility(View.GONE);
            this._baseLinear.setVisibility(View.VISIBLE);
        }
    }

    private void tryGoProfile(String target_sex, JSONObject json)
    {
        // When checkAuthState reports false the tap ends here, and this method shows nothing
        // itself.
        if(!checkAuthState()){return;}

        String my_sex = SPUtil.getInstance().getUserSex(getContext());

        // For example, a user whose stored sex is "M" who taps a male slot gets an alert naming
        // the male sex and no request is sent. The same user tapping a female slot goes on to the
        // open-profile check.
        if(my_sex.equals(target_sex))
        {
            String sex  = target_sex.equals("M") ? "남성" : "여성";
            String msg  = String.format("%s의 프로필은 열람할 수 없습니다.", sex);

            Alert alert = new Alert();
            alert.showAlert(getContext(), msg);
        }
        else
        {
            callApi_profile_check_open_profile(json);
        }
    }
    //endregion

    //region Api Call
    private void callApi_stars_get_all()
    {
        LogUtil.e("==========callApi_stars_get_all : start==========");

        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        // The ranking request is keyed by the user number that SPUtil returns from getUserNoEnc.
        Call<JsonObject> call = apiService.stars_get_all(SPUtil.getInstance().getUserNoEnc(getContext()));

        // The progress dialog is shown before enqueue and is dismissed in both onResponse and
        // onFailure, so it closes whatever the outcome.
        final Dialog dialog = ProgressDialogUtil.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString())
        {
            @Override
            public void onResponse(int statusCode, String message, JSONObject data)
            {
                super.onResponse(statusCode, message, data);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("resultCode : " + statusCode);
                LogUtil.d("resultMessage : " + message);
                LogUtil.json(data);

                // Only status 0 changes the screen. Status 5000 and any other status return with
                // no handling beyond the base handler's.
                switch (statusCode)
                {
                    case 0:
                        _list = JSONUtil.getJSONArray(data, "data");
                        setDataBinding();
                        return;
                    case 5000:
                        return;
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e)
            {
                super.onFailure(call, e);
                ProgressDialogUtil.dismiss(dialog);
                LogUtil.d("onFailure");
            }
        });
    }
    //endregion
}
