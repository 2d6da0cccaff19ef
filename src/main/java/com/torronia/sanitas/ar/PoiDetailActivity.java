/*
 * Screen that shows a point's name and description in the poi_detail layout. It reads them from
 * the POI_NAME and POI_DESC extras of the launching Intent.
 */
package com.torronia.sanitas.ar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.torronia.sanitas.R;

public class PoiDetailActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which would otherwise find no views.
        setContentView(R.layout.poi_detail);

        String name = this.getIntent().getExtras().getString("POI_NAME");
        String desc = this.getIntent().getExtras().getString("POI_DESC");
        TextView poiName = (TextView)this.findViewById(R.id.tvPoiName);
        poiName.setText(name);
        TextView poiDesc = (TextView)this.findViewById(R.id.tvPoiDesc);
        poiDesc.setText(desc);

    }


}
