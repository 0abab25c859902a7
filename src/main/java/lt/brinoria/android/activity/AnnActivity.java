/*
 * Reads the entry once in onCreate, fills the views from its fields and keeps no other state. The
 * picture comes from Glide, or the placeholder when there is no picture name. The day line is
 * built by the entry against the day_title array, and the text is rendered from HTML. The
 * toolbar's up arrow acts as back.
 */
package lt.brinoria.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import lt.brinoria.android.R;
import lt.brinoria.android.common.model.ProgramEntry;

/**
 * One announcement: picture, title, day and channel line, and text. The entry comes in the intent
 * under "extra_data_key".
 */
public class AnnActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ann);
        // Every line below reads this entry's fields, so the caller must put a ProgramEntry under
        // this key.
        ProgramEntry entry = (ProgramEntry) getIntent().getSerializableExtra("extra_data_key");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.actionbar_text));
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar above, so these
        // two lines must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView picture = (ImageView) findViewById(R.id.ann_background);
        // The same picture and placeholder as the announcement's card in the list.
        if (!TextUtils.isEmpty(entry.pic)) {
            Glide
                    .with(this)
                    .load("http://content.listings.example/anonsai/big_" + entry.pic)
                    .placeholder(R.drawable.na)
                    .centerCrop()
                    .crossFade()
                    .into(picture);
        } else {
            // An empty or null picture name skips the network and sets the placeholder at once.
            // The test relies on this, with pic set to "".
            picture.setImageResource(R.drawable.na);
        }

        ((TextView) findViewById(R.id.ann_title)).setText(entry.pavadinimas);
        ((TextView) findViewById(R.id.ann_ann)).setText(
                entry.formatDisplayTime(getResources().getStringArray(R.array.day_title)));
        ((TextView) findViewById(R.id.ann_text)).setText(Html.fromHtml(entry.tekstas));
    }

    /**
     * Goes back to whichever screen started this one, not to a fixed parent. Returning true marks
     * the press as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
