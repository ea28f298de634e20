package com.brilador.MiiaFIT.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brilador.MiiaFIT.R;
import com.brilador.MiiaFIT.lib.blutooth.TransmitData;
import com.brilador.MiiaFIT.lib.blutooth.YHService;
import com.brilador.MiiaFIT.lib.tools.YHApplication;
import com.brilador.MiiaFIT.lib.tools.YHHandler;
import com.brilador.MiiaFIT.ui.activity.BaseViewActivity;
import com.brilador.MiiaFIT.ui.calendar.CalendarUtil;

import java.text.DecimalFormat;

public class SettingView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "SettingView";

    /**
     * Set false each time a profile page is built and true on every spinner selection; public and
     * static, so one value is shared by all instances.
     */
    public static boolean isSpinnerType = false;
    /**
     * Counts spinner selections across all instances; onItemSelected decides what a count of 1
     * means and when the count goes back to 0.
     */
    private static int selectionCount = 0;
    /**
     * Last time format the spinner showed, "USA" or "EU/ASIA". A profile page built later reads it
     * to set YHApplication.isUSA. It stays empty until the spinner first fires.
     */
    private static String spinerShowValue = ""; // 存储时制显示值
    /**
     * What codes for mHandler: msgKey1 asks for the month-first clock and msgKey2 for the
     * day-first clock.
     */
    private static final int msgKey1 = -1;
    private static final int msgKey2 = -2;
    /**
     * Spinner entries for the pedometer page. Because the field is static, onItemSelected indexes
     * the array of the most recently built pedometer page.
     */
    private static String[] menu = null;
    /**
     * Read by both clock threads on every pass: true keeps TimeThread looping, false keeps
     * TimeThread2 looping. It starts false.
     */
    private static boolean isUSAClock = false;


    /**
     * Context passed to the constructor, used for inflating layouts and for the USERS_INFO
     * preferences.
     */
    private Context mContext;
    // 判断当前是哪个view

    /**
     * if mType == 0 It means BaseView <br>
     * if mType == 1 It means GoalView
     */
    private int mType = -1;

    SettingView mSettingBasicView;

    // ************ BasicView 属性***************
    /**
     * Basic info
     */
    private static final int BASIC_TYPE = 0;
    private LinearLayout basicLayout;
    public Button maleBt;
    public Button femaleBt;

    /**
     * Unit labels beside the profile entries, set to imperial or metric words from
     * YHApplication.isUSA.
     */
    private TextView height_tv, weight_tv, stride_tv;

    public EditText heightEt;


    public EditText weightEt;

    public EditText lengthEt;

    /**
     * ageEt is found only on the profile page, timeEt and setIdEt only on the pedometer page, so
     * on any other page they stay null.
     */
    public EditText ageEt, timeEt, setIdEt;


    /**
     * Time format spinner, found only on the pedometer page.
     */
    private Spinner spin;


    // 性别选择 true男 false女
    private boolean isMale;
    // ************ BasicView 属性结束***************

    // ************ GoalView 属性***************
    /**
     * Goal value
     */
    private static final int GOAL_TYPE = 1;
    private TextView setType_tv;
    private Button setStepsBtn;
    private TextView showDailyGoald;
    public EditText goaldEt;
    // ************ GoalView 属性结束***************

    // ************ Pedometer 属性***************
    /**
     * pedometer view
     */
    private static final int PEDOMETER = 2;
    // ************* Pedometer 属性结束************
    private ArrayAdapter<String> spinadapter;

    /**
     * timeThread runs TimeThread and timeThread2 runs TimeThread2. Each spinner choice interrupts
     * one and puts a new thread in the other field.
     */
    private Thread timeThread, timeThread2;

    /**
     * Receives the clock ticks from the two threads. The no-argument Handler takes the Looper of
     * the thread that creates the view, so timeEt is set on that thread rather than on the clock
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick reads the system time again, so the field shows the current time rather
            // than a count of ticks.
            long sysTime = System.currentTimeMillis();
            CharSequence sysTimeStr;
            switch (msg.what) {
                case msgKey1:

                    // Month, day, four-digit year, two spaces, then 24-hour time with seconds.
                    sysTimeStr = DateFormat.format("MM-dd-yyyy  HH:mm:ss", sysTime);
                    timeEt.setText(sysTimeStr);

                    break;
                case msgKey2:
                    // Day first with the same time part; it then runs into the empty default,
                    // which does nothing more.
                    sysTimeStr = DateFormat.format("dd-MM-yyyy  HH:mm:ss", sysTime);
                    timeEt.setText(sysTimeStr);
                default:
                    break;
            }
        }
    };

    /**
     * type selects the page: 0 profile, 1 goal, 2 pedometer. mType must be set before initView,
     * which switches on it; any other value leaves the layout empty.
     */
    public SettingView(Context context, int type) {
        super(context);
        mContext = context;
        mType = type;
        initView();
    }

    /**
     * Each case finds only its own page's widgets, so public members for another page, such as
     * saveBasicdata on a goal page, have null fields on this instance.
     */
    private void initView() {
        switch (mType) {
            case BASIC_TYPE:

                // 基础页面
                View.inflate(mContext, R.layout.setting_basic_view, this);
                maleBt = (Button) findViewById(R.id.setting_male_bt);
                maleBt.setOnClickListener(this);
                femaleBt = (Button) findViewById(R.id.setting_female_bt);
                femaleBt.setOnClickListener(this);

                heightEt = (EditText) findViewById(R.id.height_editText);

                weightEt = (EditText) findViewById(R.id.weight_editText);

                lengthEt = (EditText) findViewById(R.id.length_editText);

                ageEt = (EditText) findViewById(R.id.age_editText);

                height_tv = (TextView) findViewById(R.id.textView_height);
                weight_tv = (TextView) findViewById(R.id.textView_weight);
                stride_tv = (TextView) findViewById(R.id.textView_stride);

                // The labels use isUSA as it is when this page is built.
                if (YHApplication.isUSA) {
                    height_tv.setText("inches");
                    weight_tv.setText("lbs   ");
                    stride_tv.setText("inches");
                } else {
                    height_tv.setText("cm");
                    weight_tv.setText("kg");
                    stride_tv.setText("cm");
                }
                //读取设备时间制的类型
                SharedPreferences user = mContext.getSharedPreferences("USERS_INFO", Context.MODE_PRIVATE);
                String deviceTimeType = user.getString("device_timeType", "");

                if ("true".equals(deviceTimeType)) {
                    BaseViewActivity.isUSAProfile = true;
                } else {
                    BaseViewActivity.isUSAProfile = false;
                }

                // The entries are filled only when all five stored profile strings are non-empty;
                // otherwise they keep what the layout gives them and isMale stays false.
                if (!"".equals(YHApplication.userHeight) && !"".equals(YHApplication.userWeight) && !"".equals(YHApplication.userSteps)
                        && !"".equals(YHApplication.userAge) && !"".equals(YHApplication.userSex)) {
                    //读取时制的值
                    if (!"".equals(spinerShowValue)) {
                        if ("USA".equals(spinerShowValue)) {
                            YHApplication.isUSA = true;
                        } else if ("EU/ASIA".equals(spinerShowValue)) {
                            YHApplication.isUSA = false;
                        }
                    }
                    Log.v("======", "settingView   =   " + YHApplication.isUSA);
                    DecimalFormat df = new DecimalFormat("#");
                    // When isUSAProfile is true, the stored strings are read as inches and pounds;
                    // otherwise they are read as centimetres and kilograms. They are converted
                    // only when that differs from the current unit. "#" rounds to a whole number:
                    // 170 cm / 2.54 = 66.93 shows 67, and 70 kg / 0.453 = 154.53 shows 155.
                    if (YHApplication.isUSA) {
                        if (BaseViewActivity.isUSAProfile) {
                            heightEt.setText(YHApplication.userHeight);
                            weightEt.setText(YHApplication.userWeight);
                            lengthEt.setText(YHApplication.userSteps);
                        } else {
                            double d = Double.valueOf(YHApplication.userHeight.trim()) / 2.54;
                            heightEt.setText(df.format(d));
                            double dd = Double.valueOf(YHApplication.userWeight.trim()) / 0.453;
                            weightEt.setText(df.format(dd));
                            double dl = Double.valueOf(YHApplication.userSteps.trim()) / 2.54;
                            lengthEt.setText(df.format(dl));
                        }
                    } else {
                        if (BaseViewActivity.isUSAProfile) {
                            double d = Double.valueOf(YHApplication.userHeight.trim()) * 2.54;
                            heightEt.setText(df.format(d));
                            double dd = Double.valueOf(YHApplication.userWeight.trim()) * 0.453;
                            weightEt.setText(df.format(dd));
                            double dl = Double.valueOf(YHApplication.userSteps.trim()) * 2.54;
                            lengthEt.setText(df.format(dl));
                        } else {
                            heightEt.setText(YHApplication.userHeight);
                            weightEt.setText(YHApplication.userWeight);
                            lengthEt.setText(YHApplication.userSteps);
                        }
                    }
                    ageEt.setText(YHApplication.userAge);
                    // Stored sex "0" highlights the female button and leaves isMale false; any
                    // other number highlights male and sets isMale. parseInt throws
                    // NumberFormatException on text that is not a whole number.
                    if (Integer.parseInt(YHApplication.userSex) == 0) {
                        maleBt.setBackgroundResource(R.drawable.setting_male);
                        femaleBt.setBackgroundResource(R.drawable.female_pressed);
                    } else {
                        maleBt.setBackgroundResource(R.drawable.male_pressed);
                        femaleBt.setBackgroundResource(R.drawable.setting_female);
                        isMale = true;
                    }
                }
                // Cleared on each profile page build; only a later spinner selection sets it true
                // again.
                isSpinnerType = false;
                // Runs after the widgets are found and filled: it publishes the layout and sends
                // the profile command when connected.
                getBasicData();

                break;
            case GOAL_TYPE:

                // Writes only when a service exists and the link is up, and does so before the
                // goal layout is inflated; the bytes 8 and 0 go to writeSomedayData as they are.
                if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
                    YHApplication.getInstance().mService.mBleController.writeSomedayData(YHService.YH_SERVICE, YHService.YH_SEND_UUID, YHApplication.mDevice, (byte) 8, (byte) 0);
                }
                View.inflate(mContext, R.layout.setting_goal_view, this);

                setStepsBtn = (Button) findViewById(R.id.set_steps_value_btn);
                setStepsBtn.setOnClickListener(this);

                Button setGoalBtn = (Button) findViewById(R.id.set_daily_goald);
                setGoalBtn.setOnClickListener(this);

                setType_tv = (TextView) findViewById(R.id.set_values_Type_tv);

                goaldEt = (EditText) findViewById(R.id.goald_textView);
                // Publishes the goal layout once goaldEt has been found.
                getStepsGoald();
                break;
            case PEDOMETER:
                View.inflate(mContext, R.layout.setting_pedometer_view, this);
                // The time and ID buttons go to onClick; the spinner gets its own listener below.
                Button bt = (Button) findViewById(R.id.setting_pedometer_get_time);
                bt.setOnClickListener(this);
                Button bt1 = (Button) findViewById(R.id.setting_pedometer_get_id);
                bt1.setOnClickListener(this);
                timeEt = (EditText) findViewById(R.id.setting_pedometer_set_time);
                setIdEt = (EditText) findViewById(R.id.setting_pedometer_set_id);

                // isUSAFirst decides which entry is position 0. Position 0 is the entry the
                // spinner reports when it first sets its selection.
                if (YHApplication.isUSAFirst) {
                    menu = new String[]{"USA", "EU/ASIA"};
                } else if (!YHApplication.isUSAFirst) {
                    menu = new String[]{"EU/ASIA", "USA"};
                }
                // Found after menu is built, so the adapter below always gets a non-null array.
                spin = (Spinner) findViewById(R.id.bluetooth_deviceTimeType);

                // 将可选内容与ArrayAdapter连接起来
                spinadapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, menu);


                // 设置下拉列表的风格
                spinadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // 将adapter 添加到spinner中
                spin.setAdapter(spinadapter);

                // 添加事件Spinner事件监听
                spin.setOnItemSelectedListener(new SpinnerSelectedListener());
                spin.setVisibility(View.VISIBLE);

                break;
        }

    }

    // Spinner下拉监听器
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Runs when the spinner reports a selection, including the one it makes on its own after
         * setAdapter, so it fires once as the page is built. Each choice updates the shown text,
         * spinerShowValue, isUSA and isUSAFirst, swaps the clock thread and, when connected, sends
         * a 16-byte time-format frame.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            isSpinnerType = true;
            view.setBackgroundColor(Color.TRANSPARENT);  //去掉背景


            // text1 is the TextView inside android.R.layout.simple_spinner_item, the layout the
            // adapter uses for the closed spinner.
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            if (String.valueOf(CalendarUtil.getTime()[4]).length() == 1) {
                String.valueOf("0" + CalendarUtil.getTime()[4]);
            } else {
                String.valueOf("" + CalendarUtil.getTime()[4]);
            }

            // selectionCount is static, so the count survives across SettingView instances. On a
            // call counted as the first, the spinner position is ignored and the choice follows
            // isUSAFirst. The EU/ASIA branch resets the count to 0, so the next selection is again
            // treated as a first one. After USA, later selections follow menu[position].
            selectionCount = selectionCount + 1;

            if (selectionCount == 1) {
                if (YHApplication.isUSAFirst) {
                    tv.setText("USA");
                    spinerShowValue = "USA";
                    YHApplication.isUSA = true;
                    // isUSAFirst is flipped on every choice. It also decides the order of menu the
                    // next time a pedometer page is built.
                    YHApplication.isUSAFirst = false;
                    // isUSAClock must change before the new thread starts, because TimeThread
                    // loops only while it is true and TimeThread2 only while it is false. Flipping
                    // it is what ends the other clock thread.
                    isUSAClock = true;
                    if (timeThread2 != null) {
                        // The interrupt ends it at once, even in the middle of its sleep.
                        timeThread2.interrupt();
                    }
                    timeThread = new TimeThread();
                    timeThread.start();
                    if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
                        byte[] nu = new byte[16];
                        //设置时间的命令
                        nu[0] = 55;
                        //设置时制
                        nu[1] = 0;
                        // cr starts at byte 0 and the loop adds bytes 1 to 14. With byte 1 set to
                        // 0 and the rest 0, cr is 55 + 0 = 55, which is written to byte 15.
                        byte cr = nu[0];


                        for (int i = 0; i < nu.length - 2; i++) {
                            cr += nu[i + 1];
                        }
                        nu[15] = (byte) (cr & 0xff);
                        if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
                            YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, nu);
                        }
                    }
                } else {
                    // Mirror of the USA branch: day-first clock, isUSAFirst set back to true, byte
                    // 1 set to 1, so the checksum is 55 + 1 = 56.
                    tv.setText("EU/ASIA");
                    spinerShowValue = "EU/ASIA";
                    YHApplication.isUSA = false;
                    YHApplication.isUSAFirst = true;
                    isUSAClock = false;
                    if (timeThread != null) {
                        timeThread.interrupt();
                    }
                    timeThread2 = new TimeThread2();
                    timeThread2.start();
                    if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
                        byte[] nus = new byte[16];
                        nus[0] = 55;
                        nus[1] = 1;
                        byte crs = nus[0];

                        for (int i = 0; i < nus.length - 2; i++) {
                            crs += nus[i + 1];
                        }
                        nus[15] = (byte) (crs & 0xff);
                        if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
                            YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, nus);
                        }
                    }
                    selectionCount = 0;
                }
            } else {
                // Later selections use the entry at position in the static menu; the two branches
                // send the same frames as the first-selection branches, with checksums 55 and 56.
                if ("USA".equals(menu[position])) {
                    tv.setText("USA");
                    spinerShowValue = "USA";

                    YHApplication.isUSA = true;
                    YHApplication.isUSAFirst = false;
                    isUSAClock = true;
                    if (timeThread2 != null) {
                        timeThread2.interrupt();
                    }
                    timeThread = new TimeThread();
                    timeThread.start();
                    if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
                        byte[] nu = new byte[16];
                        //设置时间的命令
                        nu[0] = 55;
                        //设置时制
                        nu[1] = 0;
                        byte cr = nu[0];


                        for (int i = 0; i < nu.length - 2; i++) {
                            cr += nu[i + 1];
                        }
                        nu[15] = (byte) (cr & 0xff);
                        if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
                            YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, nu);
                        }
                    }
                } else if ("EU/ASIA".equals(menu[position])) {
                    tv.setText("EU/ASIA");
                    spinerShowValue = "EU/ASIA";
                    YHApplication.isUSA = false;
                    YHApplication.isUSAFirst = true;
                    isUSAClock = false;
                    if (timeThread != null) {
                        timeThread.interrupt();
                    }
                    timeThread2 = new TimeThread2();
                    timeThread2.start();
                    if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
                        byte[] nus = new byte[16];
                        nus[0] = 55;
                        nus[1] = 1;
                        byte crs = nus[0];

                        for (int i = 0; i < nus.length - 2; i++) {
                            crs += nus[i + 1];
                        }
                        nus[15] = (byte) (crs & 0xff);
                        if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
                            YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, nus);
                        }
                    }
                }
                // Reads the label back; if menu[position] matched neither text, tv keeps its
                // earlier text and that is what is stored.
                spinerShowValue = tv.getText().toString();
                Log.d("======", "Spinner  =   " + YHApplication.isUSA);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // Nothing to do
            arg0.isClickable();
        }
    }


    /**
     * 保存Basic信息 单位是公制时为cm 英制时英寸
     */
    public void saveBasicdata() {
        // Nothing happens unless all four entries are non-empty. Age is checked first, then each
        // measure in turn, and the first failure shows a toast and returns. Globals set by earlier
        // checks keep their new values when a later check fails, and nothing is added to
        // TransmitData.userInfo.
        if (heightEt.getText() != null && weightEt.getText() != null && lengthEt.getText() != null && ageEt.getText() != null) {
            if (!"".equals(heightEt.getText().toString()) && !"".equals(weightEt.getText().toString()) && !"".equals(lengthEt.getText().toString())
                    && !"".equals(ageEt.getText().toString())) {
                // Age must be a whole number from 5 to 250; anything else shows the toast.
                if (ageEt.getText().toString().matches("\\d{1,9}") && Integer.parseInt(ageEt.getText().toString()) >= 5 && Integer.parseInt(ageEt.getText().toString()) <= 250) {
                    // Imperial entries must be whole numbers: height 1 to 98 inches, weight 45 to
                    // 331 lbs, stride 12 to 59 inches. Each global is assigned once its entry
                    // passes.
                    if (YHApplication.isUSA) {
                        // The digit test runs before parseInt, so parseInt only sees one to nine
                        // digits, which always fit in an int; signs, decimal points and spaces
                        // fail the test and show the toast.
                        if (!heightEt.getText().toString().matches("\\d{1,9}") || Integer.parseInt(heightEt.getText().toString()) > 98 || Integer.parseInt(heightEt.getText().toString()) < 1) {
                            Toast.makeText(getContext(), getContext().getString(R.string.write_personalInformationUSA), Toast.LENGTH_LONG).show();
                            return;
                        }
                        YHApplication.userHeight = heightEt.getText().toString();
                        if (!weightEt.getText().toString().matches("\\d{1,9}") || Integer.parseInt(weightEt.getText().toString()) < 45 || Integer.parseInt(weightEt.getText().toString()) > 331) {
                            Toast.makeText(getContext(), getContext().getString(R.string.write_personalInformationUSA), Toast.LENGTH_LONG).show();
                            return;
                        }
                        YHApplication.userWeight = weightEt.getText().toString();
                        if (!lengthEt.getText().toString().matches("\\d{1,9}") || Integer.parseInt(lengthEt.getText().toString()) < 12 || Integer.parseInt(lengthEt.getText().toString()) > 59) {
                            Toast.makeText(getContext(), getContext().getString(R.string.write_personalInformationUSA), Toast.LENGTH_LONG).show();
                            return;
                        }
                        YHApplication.userSteps = lengthEt.getText().toString();

                    } else {
                        // Metric entries may have decimals. The range test uses the part before
                        // the point, and the stored value is rounded by "#". Limits by whole part:
                        // height 1 to 250, weight 20 to 150, stride 30 to 150. Example: "170.6"
                        // tests 170, passes, and stores "171". Double.valueOf runs before the test
                        // and throws NumberFormatException on text that is not a number.
                        DecimalFormat df = new DecimalFormat("#");
                        double d = Double.valueOf(heightEt.getText().toString());
                        String height = heightEt.getText().toString();

                        if (heightEt.getText().toString().contains(".")) {
                            height = heightEt.getText().toString().substring(0, heightEt.getText().toString().indexOf("."));
                        }
                        if (Integer.valueOf(height) < 1 || Integer.valueOf(height) > 250) {
                            Toast.makeText(getContext(), getContext().getString(R.string.write_personalInformation), Toast.LENGTH_LONG).show();
                            return;
                        }
                        YHApplication.userHeight = df.format(d);
                        double dt = Double.valueOf(weightEt.getText().toString());
                        String weight = weightEt.getText().toString();
                        if (weightEt.getText().toString().contains(".")) {
                            weight = weightEt.getText().toString().substring(0, weightEt.getText().toString().indexOf("."));
                        }
                        if (Integer.valueOf(weight) < 20 || Integer.valueOf(weight) > 150) {
                            Toast.makeText(getContext(), getContext().getString(R.string.write_personalInformation), Toast.LENGTH_LONG).show();
                            return;
                        }
                        YHApplication.userWeight = df.format(dt);
                        double dd = Double.valueOf(lengthEt.getText().toString());

                        String length = lengthEt.getText().toString();

                        if (lengthEt.getText().toString().contains(".")) {
                            length = lengthEt.getText().toString().substring(0, lengthEt.getText().toString().indexOf("."));
                        }
                        if (Integer.valueOf(length) < 30 || Integer.valueOf(length) > 150) {
                            Toast.makeText(getContext(), getContext().getString(R.string.write_personalInformation), Toast.LENGTH_LONG).show();
                            return;
                        }
                        YHApplication.userSteps = df.format(dd);
                    }

                    // Age is stored as typed; it has already passed the 5 to 250 test.
                    YHApplication.userAge = ageEt.getText().toString();

                    // 存到全局变量
                    TransmitData.userInfo.add(heightEt.getText().toString()); //身高
                    TransmitData.userInfo.add(weightEt.getText().toString()); // 体重
                    TransmitData.userInfo.add(lengthEt.getText().toString());//步幅
                    TransmitData.userInfo.add(ageEt.getText().toString()); //年龄
                    // isMale follows the gender the page shows, stored or the pedometer's, and
                    // then the two buttons.
                    if (isMale) {
                        TransmitData.userInfo.add("1"); // 男
                        YHApplication.userSex = "1";
                    } else {
                        TransmitData.userInfo.add("0"); // 女
                        YHApplication.userSex = "0";
                    }
                    // Command 2 goes out only when connected; the globals and userInfo are updated
                    // either way.
                    if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
                        YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, 2);
                    }
                } else {
                    // A failed age check shows the USA message string whatever unit is in use.
                    Toast.makeText(getContext(), getContext().getString(R.string.write_personalInformationUSA), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Publishes the goal page's layout through the static YHHandler.mGoaldLinearLayout; the next
     * goal page built replaces it.
     */
    private void getStepsGoald() {
        YHHandler.mGoaldLinearLayout = (LinearLayout) findViewById(R.id.get_set_goald);

    }

    private void setStepsGoald() {

    }

    /**
     * Publishes the profile layout through YHHandler.mUserInfoLinearLayout, then sends command 66
     * only when a service exists and the link is up.
     */
    private void getBasicData() {
        YHHandler.mUserInfoLinearLayout = (LinearLayout) findViewById(R.id.basic_info_layout);

        if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
            YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, 66);

        }
    }

    /**
     * Dispatches by view ID. The IDs come from three layouts, and each instance wires only its own
     * page's buttons, so only those cases can fire here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_male_bt:

                // The gender buttons show the choice by swapping backgrounds; isMale is what
                // saveBasicdata reads.
                maleBt.setBackgroundResource(R.drawable.male_pressed);
                femaleBt.setBackgroundResource(R.drawable.setting_female);
                isMale = true;
                break;

            case R.id.setting_female_bt:

                maleBt.setBackgroundResource(R.drawable.setting_male);
                femaleBt.setBackgroundResource(R.drawable.female_pressed);
                isMale = false;

                break;
            case R.id.set_steps_value_btn:
                setType_tv.setText(getResources().getString(R.string.setting_goal_view_step_tv));
                break;
            case R.id.set_daily_goald:
                // The goal is parsed and saved when either a service exists or the link is up, but
                // the frame is written only when both hold. A goal that is not a whole number of up
                // to nine digits, which an int holds, is ignored.
                if (!goaldEt.getText().toString().trim().matches("\\d{1,9}")) {
                    break;
                }
                if (YHApplication.getInstance().mService != null || YHApplication.isBluetoothConnection) {
                    SharedPreferences user = mContext.getSharedPreferences("USERS_INFO", Context.MODE_PRIVATE);

                    TransmitData.setDataGoald = Integer.valueOf(goaldEt.getText().toString().trim());
                    setStepsGoald();
                    int n;
                    // Goal frame: byte 0 is 11, bytes 1 to 3 hold the goal big-endian from
                    // getByteNum, and the rest stay 0 until the checksum.
                    byte[] num = new byte[16];
                    num[0] = 11;
                    byte crc = num[0];
                    //取出输入框中的值，发送出去，同步本地SharedPreferences 保存的值；
                    YHApplication.sportStep = goaldEt.getText().toString();
                    n = Integer.parseInt(YHApplication.sportStep.trim());
                    getByteNum(num, n);
                    // The goal is committed to USERS_INFO as sport_step before the send check, so
                    // it is kept even when no frame goes out.
                    user.edit().putString("sport_step", YHApplication.sportStep).commit();

                    // Unlike the other frames, this loop runs up to byte 15, which is still 0, so
                    // crc is 11 plus bytes 1 to 3. Example: goal 10000 gives bytes 0, 39, 16, so
                    // crc is 66 and byte 15 is 66.
                    for (int i = 0; i < num.length - 1; i++) {

                        crc += num[i + 1];
                    }
                    num[15] = (byte) (crc & 0xff);
                    for (int i = 0; i <= 15; i++) {
                        System.out.println("num[" + i + "]=" + num[i]);
                    }
                    System.out.println("发送步数目标数据");
                    if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
                        YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, num);
                    }
                } else {
                    System.out.println("点击目标");
                }
                break;
            case R.id.setting_pedometer_get_id:
                setIdEt = (EditText) findViewById(R.id.setting_pedometer_set_id);
                Log.d("=====", "setting_pedometer   = " + setIdEt.getText().toString() + "      " + getWordCount(setIdEt.getText().toString()));
                // Accepts a width from 1 to 14 as counted by getWordCount, where each character
                // above 255 counts as 2.
                if (getWordCount(setIdEt.getText().toString()) <= 14 && !"".equals(setIdEt.getText().toString()) && getWordCount(setIdEt.getText().toString()) != 0) {
                    // The array is sized by that width, not by the number of characters, so with
                    // wide characters its tail keeps the char 0. Example: "AB中" has width 4 and
                    // fills three of its four slots.
                    TransmitData.deviceId = new char[getWordCount(setIdEt.getText().toString())];
                    for (int i = 0; i < setIdEt.getText().toString().length(); i++) {
                        TransmitData.deviceId[i] = setIdEt.getText().toString().charAt(i);
                    }
                    if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
                        // Command 61 goes out only when connected; TransmitData.deviceId is set
                        // either way.
                        YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, 61);
                    }
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.set_IDValue), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.setting_pedometer_get_time:
                if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
                    // This request goes out before the frame below, which carries the chosen time
                    // format in byte 1: 0 for USA, 1 for EU/ASIA, as the spinner's frames do.
                    YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, 1);
                }
                if (timeThread == null) {
                    timeThread = new TimeThread();
                }
                byte[] b = new byte[16];
                //设置时间的命令
                b[0] = 55;
                //设置时制
                b[1] = (byte) (YHApplication.isUSA ? 0 : 1);
                byte c = b[0];
                c += b[1];


                // c already holds b[0] + b[1], and the loop adds b[2] to b[15], where b[15] is
                // still 0. So the result matches the spinner frames: 55 or 56.
                for (int i = 0; i < b.length - 2; i++) {
                    c += b[i + 2];
                }
                b[15] = (byte) (c & 0xff);
                if (YHApplication.getInstance().mService != null && YHApplication.isBluetoothConnection) {
                    YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, b);
                }
                break;
        }

    }

    /**
     * The page is gone for good: a new SettingView is built each time a page is shown. Its clock
     * threads end with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Interrupting a thread that has already ended has no effect, so both calls are harmless
        // after a format change.
        if (timeThread != null) {
            timeThread.interrupt();
        }
        if (timeThread2 != null) {
            timeThread2.interrupt();
        }
    }

    // 以大端模式将int值的低三个字节写入num[1]~num[3]

    private void getByteNum(byte[] num, int n) {
        // aa is the high byte, bb the middle one and cc the low one. Example: 100000 gives aa 1,
        // bb (100000 - 65536) / 256 = 134, cc 34464 - 34304 = 160. The byte casts keep the bit
        // patterns, so 134 is stored as -122 and 160 as -96.
        int aa = n / (256 * 256);
        int bb = 0;
        int cc = 0;

        // When aa is 0 both branches give the same result; the else only skips the subtraction.
        if (aa > 0) {
            bb = (n - aa * 256 * 256) / 256;
            cc = n - aa * 256 * 256 - bb * 256;
        } else {
            bb = n / 256;
            cc = n - bb * 256;
        }
        System.out.println("aa=" + aa + ",bb=" + bb + ",cc=" + cc);
        num[1] = (byte) aa;
        num[2] = (byte) bb;
        num[3] = (byte) cc;
    }

    //获得单位，1中文占2个单位
    private int getWordCount(String s) {
        // Walks UTF-16 indices. At the high half of a surrogate pair codePointAt returns the whole
        // code point, and the low half is then visited on its own, so each half counts 2 and such
        // a character adds 4. Example: "a中" gives 3; an empty string gives 0.
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            int ascii = Character.codePointAt(s, i);
            if (ascii >= 0 && ascii <= 255)
                length++;
            else
                length += 2;

        }
        return length;

    }

    /**
     * Posts msgKey1 once a second while isUSAClock is true, driving the month-first clock. An
     * interrupt ends it too.
     */
    class TimeThread extends Thread {
        @Override
        public void run() {

            // isUSAClock is read before each sleep, so after it flips the thread posts at most
            // once more and then ends.
            while (isUSAClock) {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = msgKey1;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Same loop with msgKey2 and the opposite condition, so at most one of the two keeps posting
     * once isUSAClock settles.
     */
    class TimeThread2 extends Thread {
        @Override
        public void run() {

            // Loops only while isUSAClock is false; it stops the same way as TimeThread, by the
            // flag or by an interrupt during its sleep.
            while (!isUSAClock) {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = msgKey2;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
