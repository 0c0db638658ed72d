// Stand-in for TradPlus (ad mediation SDK, not served here): the hook told of every ad callback.
package com.tradplus.ads.base.common;

import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface OnCallbackPrintListener {
    void onPrint(TPBaseAdapter adapter, TPAdInfo info);
}
