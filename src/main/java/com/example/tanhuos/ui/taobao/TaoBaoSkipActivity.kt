/*
 * Shows a list of saved entries and lets the user choose a date and time, which are passed to
 * TaoBaoSkipAdpter as a "yyyy/MM/dd HH:mm:ss" string. The entries come from the "resultArray"
 * extra, or from the stored "bp_cart" list filtered by the indices in "selecteds". The start time
 * defaults to the next whole hour unless "public_time" overrides it. The date comes from the
 * DatePicker and the time of day from the fields hour, minute and second. The date-done button and
 * the time picker's listener both build the string and call refreshSkipTime.
 */
package com.example.tanhuos.ui.taobao

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.example.tanhuos.R
import com.example.tanhuos.base.BaseActivity
import com.example.tanhuos.ui.view.clickWithTrigger
import com.example.tanhuos.utils.PreferencesUtil
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The adapter reports taps on position 0 to open the date picker overlay and on position -1 to
 * open the time picker.
 */
class TaoBaoSkipActivity : BaseActivity() {
    private var type: String = ""

    /**
     * The time-of-day part of the chosen moment. The date part lives only in
     * taobao_skip_date_picker, and the two are joined each time the adapter is refreshed.
     */
    private var hour: Int = 0;
    private var minute: Int = 0;
    private var second: Int = 0;

    private lateinit var recyclerview: RecyclerView;
    private lateinit var linearLayoutManager: LinearLayoutManager;
    private lateinit var adapter: TaoBaoSkipAdpter;
    
    private lateinit var taobao_skip_date_picker_layout:RelativeLayout;

    private lateinit var taobao_skip_date_picker: DatePicker;

    /**
     * Views of the speed-result panel. They are public lateinit so that other classes holding this
     * activity can fill them in after onCreate.
     */
    lateinit var speedResultContainer: View;
    lateinit var speedResultEmij: ImageView;
    lateinit var speedResultName: TextView;
    lateinit var speedResultValue: TextView;
    lateinit var speedResultValueTitle: View;
    lateinit var speedResultValueLabel: View;

    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tao_bao_skip)
        setStatusBarColor()

        findViewById<ImageButton>(R.id.taobao_skip_back).clickWithTrigger {
            this.finish()
        }

        speedResultContainer = findViewById(R.id.speed_result_container);
        speedResultEmij = findViewById(R.id.speed_result_emij);
        speedResultName = findViewById(R.id.speed_result_name);
        speedResultValue = findViewById(R.id.speed_result_number);
        speedResultValueTitle = findViewById(R.id.speed_result_title2);
        speedResultValueLabel = findViewById(R.id.speed_result_value_label);
        findViewById<View>(R.id.speed_result_close).clickWithTrigger {
            speedResultContainer.visibility = View.GONE;
        }

        // The "type" extra is required, and the !! throws if it is missing.
        type = intent.getStringExtra("type")!!

        var selecteds = emptyList<String>();

        var bps: MutableList<MutableMap<String, Any?>>;

        // A "resultArray" extra is used as the whole list. Otherwise only the stored entries whose
        // indices appear in "selecteds" are kept, in the order given.
        if (intent.getStringExtra("resultArray") != null) {
            bps = Gson().fromJson(
                intent.getStringExtra("resultArray"),
                List::class.java
            ) as MutableList<MutableMap<String, Any?>>;
        } else {
            // Types "1" and "2" read the same preference key and default to an empty JSON array.
            // Any other type parses an empty string.
            val bpsString =
                if (type == "1") PreferencesUtil.getString("bp_cart", "[]") else if (type == "2") PreferencesUtil.getString(
                    "bp_cart",
                    "[]"
                ) else "";


            val bpss = Gson().fromJson(
                bpsString,
                List::class.java
            ) as MutableList<MutableMap<String, Any?>>

            bps = mutableListOf();
            selecteds = Gson().fromJson(
                intent.getStringExtra("selecteds"),
                List::class.java
            ) as List<String>;

            // Each entry of selecteds must be a decimal string that is a valid index into bpss, or
            // parseInt or the list lookup throws.
            for (index in selecteds) {
                bps.add(bpss[Integer.parseInt(index)]);
            }

            taobao_skip_date_picker = findViewById(R.id.taobao_skip_date_picker);
        }

        taobao_skip_date_picker_layout = findViewById(R.id.taobao_skip_date_picker_layout);
        taobao_skip_date_picker = findViewById(R.id.taobao_skip_date_picker);

        var startTimeStr: String;
        // Builds the default start as one hour ahead, truncated to the hour. For example, at 14:37
        // it becomes 15:00:00, giving hour 15 and minute 0; second keeps its initial 0.
        val startCalendar = Calendar.getInstance();
        startCalendar.add(Calendar.HOUR, 1);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        startTimeStr = format.format(startCalendar.time);

        // These offsets assume the "yyyy/MM/dd HH:mm:ss" layout: hour at 11–13, minute at 14–16
        // and second at 17–19.
        hour = Integer.parseInt(startTimeStr.substring(11, 13));
        minute = Integer.parseInt(startTimeStr.substring(14, 16));
        if (intent.getStringExtra("public_time") != null) {
            if (intent.getStringExtra("public_time")!!.length >= 16) {
                // Dashes become slashes so that a public_time such as "yyyy-MM-dd HH:mm:ss" uses
                // the same substring offsets as the default format; a time without whole seconds
                // ("yyyy-MM-dd HH:mm") starts at second 00.
                startTimeStr = intent.getStringExtra("public_time")!!.replace("-", "/");
                if (startTimeStr.length < 19) startTimeStr = startTimeStr.substring(0, 16) + ":00";
                // Subtracting 1 from month is needed because DatePicker months are zero-based. The
                // picker is only moved when public_time is usable; otherwise it keeps its own
                // initial date.
                val year = Integer.parseInt(startTimeStr.substring(0, 4));
                val month = Integer.parseInt(startTimeStr.substring(5, 7));
                val day = Integer.parseInt(startTimeStr.substring(8, 10));
                taobao_skip_date_picker.updateDate(year, month - 1, day);

                hour = Integer.parseInt(startTimeStr.substring(11, 13));
                minute = Integer.parseInt(startTimeStr.substring(14, 16));
                second = Integer.parseInt(startTimeStr.substring(17, 19));
            }
        }

        var defaultDeviation = "";
        // An empty or absent "deviation_time" preference leaves the adapter with an empty
        // deviation string.
        if (PreferencesUtil.getString("deviation_time") != null && PreferencesUtil.getString("deviation_time")!!.length > 0) {
            defaultDeviation = PreferencesUtil.getString("deviation_time")!!;
        }

        // startTimeStr is either the next-hour default or the normalized public_time, so the
        // adapter always gets the slash format.
        adapter = TaoBaoSkipAdpter(type, startTimeStr, defaultDeviation, bps, this);
        linearLayoutManager = LinearLayoutManager(this);
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL;
        recyclerview = findViewById(R.id.taobao_skip_recyclerview);
        recyclerview.layoutManager = linearLayoutManager;
        recyclerview.adapter = adapter;

        adapter.setOnItemClick(object : TaoBaoSkipAdpter.OnItemClickListener {
            override fun OnItemClick(view: View, position: Int) {
                if (position == 0) {
                    taobao_skip_date_picker_layout.visibility = View.VISIBLE;
                } else if (position == -1) {
                    showSecondAlter(hour, minute, second);
                }
            }
        });

        adapter.setSpeedListener(TaoBaoSkipSpeedListener(this));

        // Closing the overlay also dismisses the time picker if it has ever been built, so neither
        // stays on screen.
        findViewById<TextView>(R.id.taobao_skip_date_picker_close).clickWithTrigger {

            taobao_skip_date_picker_layout.visibility = View.INVISIBLE;
            if(pvNoLinkOptions != null){
                pvNoLinkOptions?.dismiss();
            }

        }

        // A tap on the overlay background behaves like the close button.
        taobao_skip_date_picker_layout.clickWithTrigger {
            taobao_skip_date_picker_layout.visibility = View.INVISIBLE;
            if(pvNoLinkOptions != null){
                pvNoLinkOptions?.dismiss();
            }

        }

        // Rebuilds the full timestamp from the picker's date and the stored time of day. For
        // example, month 3 and day 7 are padded to "03" and "07".
        findViewById<TextView>(R.id.taobao_skip_date_picker_done).clickWithTrigger {
            taobao_skip_date_picker_layout.visibility = View.INVISIBLE;

            val year = taobao_skip_date_picker.year;
            val month = taobao_skip_date_picker.month + 1;
            val day = taobao_skip_date_picker.dayOfMonth;
            
            adapter.refreshSkipTime(
               year.toString() + "/" + String.format("%02d", month) + "/" + String.format("%02d", day) 
                       + " " + String.format("%02d", hour)  + ":" + String.format("%02d", minute)  + ":" + String.format("%02d", second) 
            )

        }

    }

    /**
     * Built lazily on the first call to showSecondAlter and then reused, so later calls only reset
     * the selection and show it again.
     */
    var pvNoLinkOptions: OptionsPickerView<String>? = null;
    /**
     * Opens a three-column hour/minute/second picker. It starts at the given values and writes the
     * user's choice back into the fields.
     */
    private fun showSecondAlter(hourOption:Int,minuteOption:Int,secondOption: Int) {
        val options1Items1: ArrayList<String> = ArrayList();
        val options1Items2: ArrayList<String> = ArrayList();
        val options1Items3: ArrayList<String> = ArrayList();
        // The hour column gets only values 0–23 (24 entries), while the minute and second columns
        // get 0–59. Because each index equals its value, the selected positions can be used
        // directly as hour, minute and second.
        for (i in 0 .. 59) {
            if (i < 10) {
                options1Items1.add("0" + i.toString() + "时");
                options1Items2.add("0" + i.toString() + "分");
                options1Items3.add("0" + i.toString() + "秒");
            } else if (i < 24) {
                options1Items1.add(i.toString() + "时");
                options1Items2.add(i.toString() + "分");
                options1Items3.add(i.toString() + "秒");
            } else {
                options1Items2.add(i.toString() + "分");
                options1Items3.add(i.toString() + "秒");
            }
        }

        // The listener is created once but reads taobao_skip_date_picker when a choice is made, so
        // it uses whatever date is picked at that moment.
        if (pvNoLinkOptions == null) {
            pvNoLinkOptions = OptionsPickerBuilder(
                this,
                OnOptionsSelectListener { options1, option2, options3, v -> //返回的分别是三个级别的选中位置
                    hour = options1;
                    minute = option2;
                    second = options3;
                    
                    val year = taobao_skip_date_picker.year;
                    val month = taobao_skip_date_picker.month + 1;
                    val day = taobao_skip_date_picker.dayOfMonth;
                    
                    adapter.refreshSkipTime(
                        year.toString() + "/" + String.format("%02d", month) + "/" + String.format("%02d", day) 
                                + " " + String.format("%02d", hour)  + ":" + String.format("%02d", minute)  + ":" + String.format("%02d", second) 
                    )
                })
                .setLayoutRes(R.layout.pickerview_deviation_options, TaoBaoSkipCustomLayout(this))
                .build();
            pvNoLinkOptions?.setNPicker(options1Items1, options1Items2, options1Items3);
        }
        // hourOption, minuteOption and secondOption are used as column indices, which works
        // because each index equals the value shown at that position.
        pvNoLinkOptions?.setSelectOptions(hourOption, minuteOption, secondOption);
        pvNoLinkOptions?.show();
    }

    override fun onResume() {
        super.onResume()

        // Runs each time the activity returns to the foreground, including after onCreate, because
        // adapter is already set by then.
        adapter.refreshPermissions();

    }

}
