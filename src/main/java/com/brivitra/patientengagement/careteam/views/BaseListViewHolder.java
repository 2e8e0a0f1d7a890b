// Row of the care team provider list: binds one display item (a section title or a provider).
package com.brivitra.patientengagement.careteam.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;

public abstract class BaseListViewHolder extends RecyclerView.ViewHolder {

    public BaseListViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object data, PatientContext patientContext);
}
