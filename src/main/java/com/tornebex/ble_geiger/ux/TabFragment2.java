/*
 * Shows logged measurement data inside an IntegrationActivity host: a current value, a data
 * counter, a start time, a reload button and a TeeChart line chart. The lifecycle runs in a fixed
 * order. onAttach stores the host, onCreateView finds the text views and button, and onViewCreated
 * builds the chart. Chart setup also stores a line series in the host's series field, which this
 * class and the host share and replace. SetStarted, SetMeasureValue and Graph_View use the views
 * and chart without null checks, so they need onViewCreated to have run. Message 0 on the public
 * handler asks the host to query the log info again.
 */
package com.tornebex.ble_geiger.ux;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.steema.teechart.TChart;
import com.steema.teechart.Wall;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.DashStyle;
import com.steema.teechart.styles.Line;
import com.steema.teechart.styles.Series;
import com.tornebex.ble_geiger.DataBuffer;
import com.tornebex.ble_geiger.R;

import java.lang.reflect.InvocationTargetException;

public class TabFragment2 extends Fragment {
    /**
     * Switches on the lifecycle and graph logging wrapped in if(D); the per-point log inside
     * Graph_View's loop is written regardless.
     */
    private static final boolean D = true;
    private static final String TAG = "TabFragment2(LOG VIEW)";
    /**
     * Set in onCreate, so it points at the most recently created instance until another one
     * replaces it.
     */
    public static TabFragment2 dataView_fragment_02 = null;

    TextView m_tvMeasureValue;

    protected View logView;

    protected IntegrationActivity m_activity = null;


    /**
     * Zero means no measurement is running; any other value counts as started, enabling the reload
     * button and showing real value, counter and start time text.
     */
    public int m_MeasureStarted        = 0;
    Button m_btnReloadLog;

    TextView m_tvDataCounter;
    TextView m_tvStartTime;

    private TChart chart;



    /**
     * Message 0 increments the host's reload click counter and then has the host query the log
     * data info; other message codes fall through and do nothing.
     */
    public final Handler m_LogView_Handler_withIntegrationActivity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


                case 0:
                {
                        m_activity.LogDataLoad_BtnClick++;
                        m_activity.logDataInfoQuery();

                    break;
                }
            }
        }

    };

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            }
        }
    };




    @Override
    public void onAttach(Activity activity) {

        if(D) {Log.e(TAG, "LOG VIEW - onAttach 01");}

        // The host activity must be an IntegrationActivity, otherwise fail early
        if (!(activity instanceof IntegrationActivity)) {
            throw new IllegalStateException(getClass().getSimpleName()
                    + " must be attached to a IntegrationActivity.");
        }

        // Kept for the handler, the chart setup and the setters, all of which read or replace the
        // host's shared series.
        m_activity = (IntegrationActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if(D) {Log.e(TAG, "LOG VIEW - onCreateView 01");}

        logView = inflater.inflate(R.layout.activity_logview, container, false);

        m_tvMeasureValue = logView.findViewById(R.id.tv_measure_value);

        m_tvDataCounter = logView.findViewById(R.id.tv_data_counter);
        m_tvStartTime = logView.findViewById(R.id.tv_start_time);


        m_btnReloadLog = logView.findViewById(R.id.btn_reload_log);
        // Stays disabled until SetStarted receives a nonzero value.
        m_btnReloadLog.setEnabled(false);



        return logView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if(D) {Log.e(TAG, "LOG VIEW - onCreate 01");}

        super.onCreate(savedInstanceState);

        dataView_fragment_02 = this;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        if(D) {Log.e(TAG, "LOG VIEW - onActivityCreated 01");}

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        // The chart container exists only in the inflated layout, so the chart is built here and
        // not earlier; this is also where the shared series is first created.
        TChart_Init(view);
    }

    public void onResume() {

        if(D) {Log.e(TAG, "LOG VIEW - onResume");}

        super.onResume();
    }

    @Override
    public void onPause() {

        if(D) {Log.e(TAG, "LOG VIEW - onPause");}

        super.onPause();
    }

    public void SetStartTime(String time){
        // The null check lets this be called before onCreateView has found the view; while not
        // started the text is cleared instead of showing the time.
        if (m_tvStartTime != null) {


            if (m_MeasureStarted == 0) {
                m_tvStartTime.setText("");
            } else {

                m_tvStartTime.setText(String.format(time));
            }
        }
    }

    public void SetDataCounter(int count){
        // Same pattern as SetStartTime: safe before the view exists, and blank while not started.
        if (m_tvDataCounter != null) {


            if (m_MeasureStarted == 0) {
                m_tvDataCounter.setText("");
            } else {

                m_tvDataCounter.setText(Integer.toString(count));
            }
        }
    }

    /**
     * Stopping empties the shared series and adds it to the chart again, so the graph shows no
     * points; starting only enables the reload button.
     */
    public void SetStarted(int started){
        m_MeasureStarted = started;


        if( m_MeasureStarted == 0 ) {

            m_btnReloadLog.setEnabled(false);

            m_activity.series.clear();
            chart.addSeries(m_activity.series);
        } else {

            m_btnReloadLog.setEnabled(true);
        }

    }


    /**
     * Not started shows dashes with the unit; otherwise two decimals, e.g. 1.5 becomes "1.50"
     * followed by the unit string.
     */
    public void SetMeasureValue(float value) {

        if( m_MeasureStarted == 0 ) {

            m_tvMeasureValue.setText(String.format("-- %s", getString(R.string.unit_msv)));
        } else {
            m_tvMeasureValue.setText(String.format("%1.2f %s", value, getString(R.string.unit_msv)));

        }

    }


    /**
     * Adds a new chart to layout_tchart and styles its panel, walls and axes. It also creates the
     * smoothed line series stored in the host. A reflection error from createNewSeries is printed
     * and the setup carries on.
     */
    private void TChart_Init(View view) {

        Log.d(TAG, "TChart_Init");


        ViewGroup tChartLayout;

        tChartLayout = view.findViewById(R.id.layout_tchart);
        chart = new TChart(getActivity());
        tChartLayout.addView(chart);


        chart.getPanel().setBorderRound(2);
        chart.getHeader().setText(" ");
        chart.setBackground(Color.EMPTY);
        chart.getPanel().setColor(Color.fromArgb(254,254,246));
        chart.getPanel().getGradient().setVisible(false);

        // Set Chart Wall
        doChangeWall(chart.getWalls().getLeft(), Color.fromArgb(96, 96, 96));
        doChangeWall(chart.getWalls().getRight(), Color.fromArgb(96, 96, 96));
        doChangeWall(chart.getWalls().getBack(), Color.fromArgb(96, 96, 96));
        doChangeWall(chart.getWalls().getBottom(), Color.fromArgb(96, 96, 96));

        // Disable 3D view
        chart.getAspect().setView3D(false);
        chart.getLegend().setVisible(false);
        try
        {
            // The library's reflective factory builds the series, which is why the reflection
            // exceptions below are caught.
            m_activity.series = Series.createNewSeries(chart.getChart(), Line.class, null);
            ((Line) m_activity.series).setSmoothed(true);
            ((Line) m_activity.series).setStacked(null);
            ((Line) m_activity.series).setTitle("");
            m_activity.series.getHorizAxis().getLabels().getFont().setSize(30);
            m_activity.series.getVertAxis().getLabels().getFont().setSize(30);
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }


        // Y axis set
        chart.getAxes().getLeft().getTitle().setAngle(90);
        chart.getAxes().getLeft().getTitle().setText(getString(R.string.unit_msv));
        chart.getAxes().getLeft().getTitle().setBottom(0);
        chart.getAxes().getLeft().getTitle().getFont().setSize(25);

        // X axis set
        chart.getAxes().getBottom().getTitle().setText(getString(R.string.unit_time_10));
        chart.getAxes().getBottom().getTitle().setLeft(0);
        chart.getAxes().getBottom().getTitle().getFont().setSize(25);

        // Set Chart Axis Color (실선)
        chart.getAxes().getLeft().getAxisPen().setColor(Color.fromArgb(96, 96, 96));
        chart.getAxes().getBottom().getAxisPen().setColor(Color.fromArgb(96, 96, 96));
        chart.getZoom().setAllow(false);

        // Font Color
        TChart_Font_Color_Set(Color.fromArgb(96, 96, 96));

        // back wall
        chart.getWalls().getBack().setVisible(false);
        chart.getWalls().getBack().getPen().setVisible(false);

        // Grid (점선)
        chart.getAxes().getBottom().getGrid().setVisible(false);
        chart.getAxes().getLeft().getGrid().setVisible(false);


        // 매긴단위
        // x axis ticks
        chart.getAxes().getBottom().getTicks().setVisible(false);

        // Y axis ticks
        chart.getAxes().getLeft().getTicks().setVisible(true);
    }

    private void TChart_Font_Color_Set(Color color) {

        chart.getAxes().getLeft().getTitle().getFont().setColor(color);
        chart.getAxes().getBottom().getTitle().getFont().setColor(color);

        m_activity.series.getVertAxis().getLabels().getFont().setColor(color);
        m_activity.series.getHorizAxis().getLabels().getFont().setColor(color);

    }

    /**
     * The wall pen is drawn solid gray with width 5 whatever color is passed; only the wall fill
     * takes the color argument.
     */
    private static void doChangeWall(Wall wall, Color color) {
        wall.getPen().setVisible(true);
        wall.getPen().setColor(Color.fromArgb(96, 96, 96));
        wall.getPen().setWidth(5);
        wall.getPen().setStyle(DashStyle.SOLID);


        wall.getGradient().setVisible(false);
        wall.setColor(color);
        wall.setApplyDark(false);
    }


    /**
     * Every call drops the current series and makes a fresh one. Count zero leaves an empty graph
     * with a 0 to 10 vertical axis in steps of 2. Otherwise it plots the first data_counter
     * entries of value, so the array must hold at least that many.
     */
    public void Graph_View(int count, int data_counter, float[] value, DataBuffer my_device){
        if(D) {Log.d(TAG, "Graph_View Start");}

        try {

            // When RecByteSize is a multiple of 10, e.g. 40, the horizontal range becomes 0 to 50.
            // In the nonzero branch this is later overwritten with 0 to data_counter.
            if( my_device.Conn_Device.LogData.RecByteSize % 10 == 0) {
                // Graph data value counter
                m_activity.series.getHorizAxis().setMinMax(0, ( my_device.Conn_Device.LogData.RecByteSize + 10));
            }

            chart.getAxes().getLeft().getTitle().setText(getString(R.string.unit_msv));

            if (count == 0) {

                m_activity.series.clear();
                m_activity.series = Series.createNewSeries(chart.getChart(), Line.class, null);
                m_activity.series.getVertAxis().setMinMax(0, 10);
                m_activity.series.getVertAxis().setIncrement(2);

                chart.addSeries(m_activity.series);


            } else {

                m_activity.series.clear();
                m_activity.series = Series.createNewSeries(chart.getChart(), Line.class, null);
                m_activity.series.getVertAxis().setMinMax(0, 10);
                m_activity.series.getVertAxis().setIncrement(2);

                ((Line) m_activity.series).getLinePen().setWidth(3); // bold line

                chart.addSeries(m_activity.series);



                // A record interval of 10 picks the 10 time label; any other interval picks the 60
                // label.
                if( my_device.Conn_Device.LogData.recInterval == 10) {
                    chart.getAxes().getBottom().getTitle().setText(getString(R.string.unit_time_10));
                } else {
                    chart.getAxes().getBottom().getTitle().setText(getString(R.string.unit_time_60));
                }

                m_activity.series.getHorizAxis().setMinMax(0, data_counter);
                float maxValue = 0;
                // Points go at x = i + 1, so data_counter values fill x from 1 to data_counter.
                // The loop also keeps the largest value for the vertical scale.
                for (int i = 0; i < data_counter; i++) {


                    Log.e(TAG, "Graph Value : " + value[i]);

                    if( maxValue <= value[i] ) {
                        maxValue = value[i];
                    }

                    m_activity.series.add(i + 1, value[i], Color.fromArgb(96,96,96));

                }

                chart.addSeries(m_activity.series);
                chart.getAxes().getLeft().getTitle().setText(getString(R.string.unit_msv));

                // Round the maximum and axis step to one decimal place
                float vert_max = Math.round(maxValue*10.0f) / 10.0f;

                // Example: a maxValue of 2.37 gives vert_max 2.4 and a step of round(4.8) / 10 =
                // 0.5. Since 0.5 * 5 = 2.5 exceeds 2.4, vert_max becomes 2.6, leaving headroom
                // above the top tick.
                float vert_increment = Math.round((vert_max/5)*10) / 10.0f;

                // Small maxima, e.g. 0.2, round the step down to 0.0. It is raised to 0.1 and
                // vert_max stays 0.2. The other branches add 0.1 above the rounded maximum or
                // above five steps.
                if (vert_increment <0.1f) {
                    vert_increment =   0.1f;
                } else if( vert_increment > 0.1f ) {
                    if( (vert_increment * 5) > vert_max) {
                        vert_max =   (vert_increment * 5) + 0.1f;
                    } else {
                        vert_max = vert_max + 0.1f;
                    }
                } else if( vert_increment == 0.1f) {
                    vert_max = vert_max + 0.1f;
                }

                m_activity.series.getVertAxis().setIncrement(vert_increment);
                m_activity.series.getVertAxis().setMinMax(0, vert_max);

            }
        } catch (IllegalArgumentException e)
        {
            // Reflection failures from createNewSeries are printed and the method ends normally,
            // keeping whatever series was last assigned.
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }

        if(D) {Log.d(TAG, "Graph_View End");}


    }



}
