/*
 * Loads the stored sleep sessions through DBOpera.querySleep into a static list and shows them
 * with SSRListAdapter. A row tap sends its position and the origin "SSRList" to
 * SleepStudyReportActivity, so the report depends on the static list still holding the same rows.
 * A confirmed delete removes that session from the database and then reloads the whole list.
 */
package com.brivevia.healthapplication.sleep;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.adapter.SSRListAdapter;
import com.brivevia.healthapplication.bean.SleepBean;
import com.brivevia.healthapplication.db.DBOpera;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠报告列表: the stored sleep sessions, newest first. A row opens its report
 * (SleepStudyReportActivity reads the row's index in list); its delete view asks through
 * Close_DelDialog.
 */
public class SSRListActivity extends AppCompatActivity {
    /**
     * Static so the report screen can look rows up by index; each dataInit replaces it, which
     * changes what an index points to.
     */
    public static List<SleepBean> list = new ArrayList<>();
    private ListView lv;
    private DBOpera db = new DBOpera();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssrlist);
        lv = findViewById(R.id.ssrlist_lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SSRListActivity.this, SleepStudyReportActivity.class);
                // The position goes as a string, so the receiver has to parse it back to a number.
                intent.putExtra("Id", String.valueOf(position));
                intent.putExtra("whereToHere", "SSRList");
                startActivity(intent);
            }
        });
        dataInit();
    }

    private void dataInit() {
        list = db.querySleep(this, 0, 0, 0, 0, 0);
        lv.setAdapter(new SSRListAdapter(this, list, new SSRListAdapter.OnDeleteClickListener() {
            @Override
            public void onClick(final int position) {
                // The position is captured when the delete view is tapped and used only after the
                // dialog confirms.
                Close_DelDialog dialog = new Close_DelDialog(SSRListActivity.this);
                dialog.setOnDeleteLisnter(new Close_DelDialog.OnDeleteLisnter() {
                    @Override
                    public void onClick() {
                        // The row is taken from the list as it was when the adapter was built,
                        // before the reload below replaces it.
                        db.deleteSleep(SSRListActivity.this, list.get(position));
                        // Reloading runs a fresh query and sets a new adapter, so the rows and
                        // their positions match the database again.
                        dataInit();
                    }
                });
                dialog.show();
            }
        }));
    }
}
