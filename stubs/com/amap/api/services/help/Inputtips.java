// Stand-in for AMap's input-tips server: answers on the main looper from ServiceSettings.places by keyword and city.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;
import java.util.List;

public class Inputtips
{
    public interface InputtipsListener
    {
        void onGetInputtips(List<Tip> tips, int resultCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query)
    {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) { this.listener = listener; }

    /** Posts the tips (code 1000) to the listener. */
    public void requestInputtipsAsyn()
    {
        List<Tip> tips = new ArrayList<>();
        for (PoiItem place : ServiceSettings.places){
            if (place.matches(query.keyword, query.cityLimit ? query.city : null)) tips.add(new Tip(place));
        }
        InputtipsListener target = listener;
        // Always code 1000, which is AMap's success code; no error code is ever posted.
        new Handler(Looper.getMainLooper()).post(() -> target.onGetInputtips(tips, 1000));
    }
}
