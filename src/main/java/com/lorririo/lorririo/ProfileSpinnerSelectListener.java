package com.lorririo.lorririo;

import android.view.View;
import android.widget.AdapterView;

import com.yarolegovich.mp.events.PrefsFactory;
import com.yarolegovich.mp.events.ProfileEvent;

class ProfileSpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    final ProfileSpinner spinner;
    ProfileSpinnerSelectListener(ProfileSpinner spinner){
        this.spinner = spinner;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //notify any interested reloads that this spinner has changed

            if(position == 0){
                //add profile clicked
                //get name for new profile
                int numOfItems= spinner.items.size();
                // Position 0 is the add entry. With 3 items the new profile is "Profile 3" with
                // index 3.
                String profileName = "Profile " + numOfItems;

                //add new profile and save it
                spinner.items.put(profileName,""+numOfItems);
                // The new index and name are saved before the ProfileEvent is posted.
                spinner.preferences.putInt(spinner.indexKey,numOfItems);
                spinner.preferences.putString(spinner.nameKey, profileName);
                //notify apps listening for changes
                PrefsFactory.getInstance().put(new ProfileEvent(""+numOfItems));
                // The items are saved first, then the adapter is rebuilt and notified.
                spinner.saveItems();
                spinner.populateAdapter();
                spinner.adapter.notifyChanged();

            }
            else {
                // Any other position just selects that profile, using its name from the adapter.
                spinner.preferences.putInt(spinner.indexKey, position);
                spinner.preferences.putString(spinner.nameKey,(String)spinner.getAdapter().getItem(position));
                //notify apps listening for changes
                PrefsFactory.getInstance().put(new ProfileEvent(""+position));
                spinner.adapter.notifyChanged();
            }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
