package com.lorririo.lorririo;

import android.view.View;

class RefreshClickListener2 implements View.OnClickListener {
    final PaymentActivity activity;
    RefreshClickListener2(PaymentActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.refreshPlans();
    }
}
