package lt.brinoria.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import lt.brinoria.android.R;
import lt.brinoria.android.common.model.Channel;
import lt.brinoria.android.fragments.TabPagesFragment;

/**
 * One channel's schedule, a tab per day. The channel comes in the intent under "extra_data_key".
 */
public class ChannelActivity extends AppCompatActivity {

    private Channel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        channel = (Channel) getIntent().getSerializableExtra("extra_data_key");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.actionbar_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(channel.televizija);

        // After a recreation the fragment manager restores the pages itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, TabPagesFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Read by each day's ShowsFragment to request this channel's schedule.
     */
    public int getChannelId() {
        return channel.id;
    }
}
