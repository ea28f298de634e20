/*
 * Dispatches numbered messages from the Bluetooth pedometer service and turns them into UI
 * updates, saved preferences and outgoing 16-byte command packets. Connection-state messages (1–3)
 * and data messages (4–8) mostly defer their work with post(), so it runs later on this handler's
 * looper after the current message finishes. Status messages (9–28) toast or write packets
 * straight away. Every outgoing packet has a command byte at index 0, optional payload bytes and,
 * at index 15, the low byte of the sum of indexes 0–14. The static clean_data,
 * SettingActivity.clean_month_data, timer and task fields carry a multi-step data-clearing
 * sequence across several messages.
 */
package com.brilador.MiiaFIT.lib.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilador.MiiaFIT.R;
import com.brilador.MiiaFIT.lib.blutooth.TransmitData;
import com.brilador.MiiaFIT.lib.blutooth.YHService;
import com.brilador.MiiaFIT.ui.activity.SettingActivity;
import com.brilador.MiiaFIT.ui.view.HomeRoundView;
import com.brilador.MiiaFIT.ui.view.RoundView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

/**
 * Subclass of android.os.Handler; the looper it is bound to is whatever the Handler default
 * constructor picks on the constructing thread.
 */
public class YHHandler extends Handler {
	private Context context;
	private RoundView view;
	/**
	 * Static layouts set from outside; cases 7 and 8 look up their edit fields in them. Case 8
	 * reads mUserInfoLinearLayout without a null check, so it must be set before that message
	 * arrives.
	 */
	public static LinearLayout mGoaldLinearLayout;
	public static LinearLayout mUserInfoLinearLayout;
	/**
	 * Step counter for the clear sequence. Case 10 acts on values 0, 1 and 2 and advances it from
	 * 1 to 2. Case 17 also increments it and resets it to 0 at the end.
	 */
	public static int clean_data=0;
	public static boolean clean_data_success=false;
	/**
	 * Not read or written anywhere in this class.
	 */
	public static int index=0;
	private static final String TAG ="YHHandler";
	
	public YHHandler(Context context){
		this.context = context;
	}
	
	/**
	 * msg.what picks the branch, and most branches read their payload from msg.getData() under a
	 * fixed key. Values with no case fall to default.
	 */
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle data = null;
		switch(msg.what){
			case 1:
				Log.d(TAG, "mHandler.HRP_CONNECT_MSG");
				post(new Runnable() {
					public void run() {
						// Stores the state code 20 in YHApplication.mState; the same field
						// receives 21 on disconnect and 10 on ready.
						YHApplication.mState = 20;
						YHApplication.connectBt.setText(context.getResources().getString(R.string.bluetooth_disconnected));
					}
				});
				break;
			case 2:
				Log.d(TAG, "mHandler.HRP_DISCONNECT_MSG");
				post(new Runnable() {
					public void run() {
						YHApplication.mState = 21;
						// Clears mDevice on disconnect, so the ready branch (3) skips its address
						// check until a new device is picked. The button is null-checked here but
						// not in case 1.
						Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.bluetooth_connectionfail), Toast.LENGTH_SHORT).show();
						YHApplication.closeLoadingProgress();
						YHApplication.mDevice = null;
						if (YHApplication.connectBt != null) {
							YHApplication.connectBt.setText(context.getResources().getString(R.string.connected));
						}
					}
				});
				break;	
			case 3:
					Log.d(TAG, "mHandler.HRP_READY_MSG");	
					post(new Runnable() {
							public void run() {
								
								YHApplication.mState = 10;
								Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.already_connected), Toast.LENGTH_SHORT).show();
								if(YHApplication.mDevice !=null){
									String device = YHApplication.mDevice.getAddress();
									// When the connected device differs from the saved address,
									// the new address is persisted and the stored "date" key is
									// reset to a fixed string.
									if(!YHApplication.deviceAddrass.equalsIgnoreCase(device)){
										SaveDataBase.saveUserInfo(YHApplication.getInstance(), "deviceAddrass", device);
										YHApplication.deviceAddrass = device;
										Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.bluetooth_updateData), Toast.LENGTH_SHORT).show();
										SaveDataBase.saveUserInfo(YHApplication.getInstance(), "date", "2013-07-14");
										Log.v(TAG,"deviceAddrass == "+device+"  deviceName == "+YHApplication.mDevice.getName());
									}
								}
							}
					});
						
					break;
			case 4:
					Log.v(TAG, "mHandler.HRP_VALUE_MSG");
					Bundle valueBundle = msg.getData(); 
					// homeDatas is expected to hold steps, calories, distance and minutes as
					// decimal strings, in that order.
					final ArrayList<String> homeDatas = valueBundle.getStringArrayList("HOME_TIMES");
					
					// Posts the update only when there are exactly four values and at least one
					// parses to nonzero, so an all-zero reading leaves the screen as it was. A
					// non-numeric entry throws here, outside any try.
					if(homeDatas.size()==4 && (Integer.parseInt(homeDatas.get(0))!=0 || Integer.parseInt(homeDatas.get(1))!=0 || Integer.parseInt(homeDatas.get(2))!=0 || Integer.parseInt(homeDatas.get(3))!=0))
					post(new Runnable() {
						public void run() {
							   TextView stepTextView = (TextView)YHApplication.dataLayout.findViewById(R.id.textView2);
							   TextView caloriTextView = (TextView)YHApplication.dataLayout.findViewById(R.id.textView4);
							   TextView distanceTextView = (TextView)YHApplication.dataLayout.findViewById(R.id.textView6);
							   TextView showTime = (TextView)YHApplication.dataLayout.findViewById(R.id.textView8);
							   // Because size was checked to be 4 before posting, the size guards
							   // inside run() do not return in this branch. Each field sits in its
							   // own try, so a bad value only skips that field.
							   if((homeDatas!=null) && (homeDatas.size() >= 3)){
							   try{
								   if(homeDatas.size()!=4){
									   return;
								   }
								   if(homeDatas.get(0)!=null){
										 stepTextView.setText(homeDatas.get(0));   
									}
								   }catch (Exception e) {
									   Log.e("YHHandler", e.toString());
								}	
							   	   
							
							  try{
								  if(homeDatas.size()!=4){
									   return;
								  }
								if(homeDatas.get(1)!=null){
								   DecimalFormat decimalFormat=new DecimalFormat("#.#");
								   // Calories come in hundredths: "2350" becomes 23.5 and is shown
								   // with at most one decimal.
								   caloriTextView.setText(decimalFormat.format(Float.valueOf(homeDatas.get(1))/100));
								}
							  }catch (Exception e) {
								   Log.e("YHHandler", e.toString());
							}	
							  

							  	try{
									  if(homeDatas.size()!=4){
										   return;
									  }
									if(homeDatas.get(2)!=null){
										// Dividing by 1000 and then multiplying by 1000 rounds the
										// value to a whole number before /100.00. For example,
										// "1234" becomes 1234 and is shown as "12.34".
										float distanceCM=(Float.valueOf(homeDatas.get(2))/1000);
										long distanceCMM=Math.round(distanceCM*1000);
									   distanceTextView.setText(String.valueOf(distanceCMM/100.00).trim());
									   // In US mode the metric text is overwritten: 1234/100 =
									   // 12.34, times 0.621 = 7.66314, shown as "7.66".
									   if(YHApplication.isUSA){
										   DecimalFormat decimalFormat=new DecimalFormat("#.##");
										   distanceTextView.setText(decimalFormat.format((Float.valueOf(homeDatas.get(2))/100)*0.621));
									   }
									}
								  }catch (Exception e) {
										   Log.e("YHHandler", e.toString());
								}	
								  
							  try{
								   if(homeDatas.size()!=4){
									   return;
								  }
								if(homeDatas.get(3)!=null){
									// The fourth value is a count of minutes: 125 gives hour "2"
									// and minute "5", each padded to "02:05".
									String hour = String.valueOf(Integer.valueOf(homeDatas.get(3))/60);  
									
									String minte = String.valueOf(Integer.valueOf(homeDatas.get(3))%60);  
									if(hour.length()==1){
										hour = "0"+hour;
									}
									if(minte.length()==1){
										minte = "0"+minte;
									}
									showTime.setText(hour+":"+minte);  
								  }
							  }catch (Exception e) {
								   Log.e("YHHandler", e.toString());
							}	
															
							  if(homeDatas.size()==4){
								  int steps=Integer.valueOf(homeDatas.get(0));
								  // An empty step goal falls back to "10000". Integer division
								  // then gives the percentage: 2500 steps × 100 / 10000 = 25.
								  if("".equals(YHApplication.sportStep)){
									  YHApplication.sportStep="10000";
								  }
								  YHApplication.goaldData=(steps*100/Integer.parseInt(YHApplication.sportStep));
								  // A ring view is added only after the step count has grown by
								  // more than 10 since the last drawn value. A percentage of 0
								  // draws nothing, and above 100 it is drawn as 100. Smaller
								  // changes take the else branch, which adds a view with the raw
								  // percentage.
								  if(steps>YHApplication.cursorSteps+10){
									  YHApplication.cursorSteps=steps;
									  if((YHApplication.goaldData)!=0 && (YHApplication.goaldData)<=100){
											view = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout, 1,YHApplication.goaldData);
											YHApplication.dataGoaldLayout.addView(view);
										}else{
											if((YHApplication.goaldData)>100){
												view = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout, 1,100);
												YHApplication.dataGoaldLayout.addView(view);
											}
									}
								  }else{
									  view = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout, 1, YHApplication.goaldData);
									  YHApplication.dataGoaldLayout.addView(view);
								  }
							}
						 }
						}
					});
					break;
			case 5:
				data = msg.getData();
				// A device was found. The scan is stopped and a connection is started immediately
				// on this thread; only the device-list update and the toast are deferred.
				final BluetoothDevice device = data.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				final int foundDevice  = data.getInt("NO_FOUND");
				YHApplication.yhDevice = device.getAddress();
				Log.v(TAG,"Device == "+YHApplication.yhDevice);
				YHApplication.getInstance().mService.mBleController.scan(false);
				final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
				YHApplication.mDevice = mBluetoothAdapter.getRemoteDevice(device.getAddress());
				YHApplication.getInstance().mService.mBleController.connect(YHApplication.mDevice,false);
				post(new Runnable() {
						public void run() {
						boolean isAdded=false;
						// Adds the device to deviceList at most once, comparing by address.
						for(BluetoothDevice b:YHApplication.deviceList){
							if(b.getAddress().equals(device.getAddress())){
								isAdded=true;
								break;
							}
						}
							
							if(!isAdded){
								YHApplication.deviceList.add(device);
							}
							// A NO_FOUND of 0, which is also getInt's default when the key is
							// absent, shows the no-devices toast even though a device was just
							// connected.
							if(foundDevice==0){								
							Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.no_ble_devices), Toast.LENGTH_SHORT).show();
							}
										
						}
					});
				
				break;
		   case 6:
			   Bundle goaldBundle = msg.getData(); 	
			   final int goaldDatas = goaldBundle.getInt("HOME_GOALD", 0); 
			   
			   post(new Runnable() {
						public void run() {
								
							  try {
									// Values from 101 to 199 close the progress dialog, save
									// today's date as yyyy-MM-dd under "user_time" and toast it
									// split into its parts. Values above 200 toast the date held
									// in mPedoMeter. 100, 200 and lower values do nothing.
									if(goaldDatas>100 && goaldDatas<200){							   
									   YHApplication.closeLoadingProgress();
									   final Calendar ca = Calendar.getInstance();//得到一个Calendar的实例  
									   SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
									   String dateTime = sdf.format(ca.getTime());
									   String[] str = dateTime.split("-");
									   SharedPreferences sp = context.getSharedPreferences("DateTime", Context.MODE_PRIVATE);
									   sp.edit().putString("user_time", dateTime).commit();
									   
									   Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.bluetooth_updateDataNow)+":"+str[0]+"."+str[1]+"."+context.getResources().getString(R.string.month)+str[2]+context.getResources().getString(R.string.day), Toast.LENGTH_SHORT).show();
								   }else if(goaldDatas>200){
									   Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.bluetooth_updateDataNow)+":"+YHApplication.getInstance().mPedoMeter.year+"."+YHApplication.getInstance().mPedoMeter.month+"."+context.getResources().getString(R.string.month)+YHApplication.getInstance().mPedoMeter.day+context.getResources().getString(R.string.day), Toast.LENGTH_SHORT).show();
								   }
							  }catch (Exception e) {
								   Log.e("YHHandler", e.toString());
							}
							  }
			   });
			   break;
		case 7:
			Bundle dataGoald = msg.getData(); 
			final ArrayList<String> dataGoaldArray = dataGoald.getStringArrayList("SETTING_GOALD");
			   post(new Runnable() {
					public void run() {
						
						// The first element is the step goal. It is stored in
						// TransmitData.setDataGoald before the edit field is filled, so the goal
						// is kept even when the settings layout is absent.
						if((dataGoaldArray!=null) && (dataGoaldArray.get(0)!=null)){
							TransmitData.setDataGoald=Integer.valueOf(dataGoaldArray.get(0));
							if(mGoaldLinearLayout != null){
								EditText goaldEditText = (EditText)mGoaldLinearLayout.findViewById(R.id.goald_textView);   
								goaldEditText.setText(dataGoaldArray.get(0));
							}

						}
					}
			   });
			break;
			case 8:
				Bundle userInfoGoald= msg.getData(); 
				final String[] dataUserInfoArray = userInfoGoald.getStringArray("GET_USER_INFO");
				   post(new Runnable() {
						public void run() {
							
							// More than five entries are required. Index 0 is gender, 1 is age, 2
							// is height, 3 is weight and 4 is length, and each text field is
							// filled in its own try.
							if((dataUserInfoArray!=null) && (dataUserInfoArray.length>5)){
									EditText height_userInfo = (EditText)mUserInfoLinearLayout.findViewById(R.id.height_editText);  
									EditText weight_userInfo = (EditText)mUserInfoLinearLayout.findViewById(R.id.weight_editText);  
									EditText length_userInfo = (EditText)mUserInfoLinearLayout.findViewById(R.id.length_editText);
									EditText age_userInfo = (EditText)mUserInfoLinearLayout.findViewById(R.id.age_editText);
									Button male_userInfo = (Button)mUserInfoLinearLayout.findViewById(R.id.setting_male_bt);
									Button female_userInfo = (Button)mUserInfoLinearLayout.findViewById(R.id.setting_female_bt);
									
									 try{
										 if(dataUserInfoArray[2]!=null){
										 height_userInfo.setText(dataUserInfoArray[2]);
										 }
									   }catch (Exception e) {
										   Log.e("YHHandler", e.toString());
									 }	
									   
									  try{
											if(dataUserInfoArray[3]!=null){
											 weight_userInfo.setText(dataUserInfoArray[3]); 
										  }
										  }catch (Exception e) {
											   Log.e("YHHandler", e.toString());
										}	
										  
									  try{
										  if(dataUserInfoArray[4]!=null){
											    length_userInfo.setText(dataUserInfoArray[4]);  
										  }
									   }catch (Exception e) {
										   Log.e("YHHandler", e.toString());
									 }	
									   
									  try{
										  if(dataUserInfoArray[1]!=null){
											  age_userInfo.setText(dataUserInfoArray[1]); 
										  }
									  }catch (Exception e) {
										   Log.e("YHHandler", e.toString());
									 }	
									  
									 // Gender 0 picks the female button, and any other number the
									 // male one, as a tap does, so a save keeps it. This parse sits
									 // outside the try blocks, so a non-numeric entry is not caught here.
									 if(Integer.valueOf(dataUserInfoArray[0])==0){
										female_userInfo.callOnClick();
									 }else{
										male_userInfo.callOnClick();
									 }
								
							}
						}
				   });
				break;
				
			case 9:	
				Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.save_informationSuccess), Toast.LENGTH_LONG).show();	
				break;
			case 10:
				// clean_data selects the step. At 0 it only confirms the time setting. At 1 it
				// sends the current time and moves to 2. At 2 it sends the first clear command.
				if(clean_data==0){
					Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_timeSuccess), Toast.LENGTH_LONG).show();
				}else if(clean_data==1){
					Calendar ca = Calendar.getInstance();//得到一个Calendar的实例  
					// The two-digit pattern yields fields such as "24","05","09","14","30", so
					// every field has two characters for the BCD step below.
					SimpleDateFormat sdf=new SimpleDateFormat("yy-MM-dd-HH-mm");  
					String dateTime = sdf.format(ca.getTime());
					String[] date = dateTime.split("-");
					Log.d("======", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7 \u65f6\u951f\u65a4\u62f7  =  "+YHApplication.application_time+"  "+5+" ");
					if(date[1].length()==1){
						date[1] = "0"+date[1];
					}
					if(date[2].length()==1){
						date[2] = "0"+date[2];
					}
					if(date[3].length()==1){
						date[3] = "0"+date[3];
					}
					
					if(date[4].length()==1){
						date[4] = "0"+date[4];
					}
					byte[] dateTimeBuffer = new byte[16];
					
					// each two-digit date field is sent as BCD; the last byte is the checksum
					int check_sum=0;
					dateTimeBuffer[0] = 1;
					check_sum+= dateTimeBuffer[0];
						// Each two-digit field is packed as tens×16 + units, so "24" becomes 0x24.
						dateTimeBuffer[1] = (byte) (Integer.parseInt(date[0].charAt(0)+"")*16+Integer.parseInt(date[0].charAt(1)+""));
						dateTimeBuffer[2] = (byte) (Integer.parseInt(date[1].charAt(0)+"")*16+Integer.parseInt(date[1].charAt(1)+""));
						dateTimeBuffer[3] = (byte) (Integer.parseInt(date[2].charAt(0)+"")*16+Integer.parseInt(date[2].charAt(1)+""));
						dateTimeBuffer[4] = (byte) (Integer.parseInt(date[3].charAt(0)+"")*16+Integer.parseInt(date[3].charAt(1)+""));
						dateTimeBuffer[5] = (byte) (Integer.parseInt(date[4].charAt(0)+"")*16+Integer.parseInt(date[4].charAt(1)+""));
											
					
					// Byte 6 carries a fixed 0x10 after the five time bytes.
					dateTimeBuffer[6] = 0x10;
					// The loop also adds index 15, which is still 0 here. The sum therefore covers
					// indexes 0–14, and masking signed bytes still gives the correct low eight
					// bits.
					for(int i=0; i<15;i++){
						check_sum += dateTimeBuffer[i+1];
					}
					dateTimeBuffer[15] = (byte)(check_sum & 0xFF);
					
					if(YHApplication.getInstance().mService!=null && YHApplication.isBluetoothConnection){
						YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID,dateTimeBuffer);
					}
					clean_data++;
				}else if(clean_data==2){
					Log.d("======", "\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f?  = 6");
					try {
						// Sleeps for one second on the handler's own thread before sending the
						// clear command, so every other message waits behind it.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					byte[] dateTimeBuffer = new byte[16];					
					int check_sum=0;
					// Command 4 with payload 1. The checksum is 4 + 1 = 5.
					dateTimeBuffer[0] = 4;
					dateTimeBuffer[1] = 1;
					check_sum+= dateTimeBuffer[0];
					
					for(int i=0; i<15;i++){
						check_sum += dateTimeBuffer[i+1];
					}
					dateTimeBuffer[15] = (byte)(check_sum & 0xFF);
					
					if(YHApplication.getInstance().mService!=null && YHApplication.isBluetoothConnection){
						YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID,dateTimeBuffer);
					}
					clean_data_success=true;
					// Sets the day index to the next slot after this first clear; case 17 sends
					// the remaining ones.
					SettingActivity.clean_month_data++;
				}
				
				break;
			case 11:{
				Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_nameSuccess), Toast.LENGTH_LONG).show();
				byte[] send_data = new byte[16];
				int sum=0;
				// Sends command 0x2E with an empty payload, so its checksum byte is also 0x2E.
				send_data[0] = 0x2E;
				
				sum+=send_data[0];
				for(int i=0; i<send_data.length-1;i++){
					sum+=send_data[i+1];
				}
				send_data[15] = (byte)(sum&0xFF);
				if(YHApplication.getInstance().mService!=null && YHApplication.isBluetoothConnection){
					YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, send_data);
				}
			}break;
			case 12:
				Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_stepSuccess_goal), Toast.LENGTH_SHORT).show();
				break;
			case 13:
				Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_remindSuccess), Toast.LENGTH_LONG).show();
				break;
			case 14:
				Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_clockSuccess), Toast.LENGTH_LONG).show();
				break;			
			 case 18:
				  Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_factorySuccess), Toast.LENGTH_LONG).show();
				 break;
			case 17:
				// Each acknowledgement sends the next clear command with the current
				// clean_month_data as its payload. For example, 7 gives [0x04, 7, 0…, 11]. Any
				// pending timer is cancelled, the index is advanced and a new TaskOne is scheduled
				// on a daemon Timer after 1 s and then every 1 s. Unlike the other senders, this
				// one needs only mService and does not check isBluetoothConnection.
				clean_data++;
					if(SettingActivity.clean_month_data<=29){
						Log.d("======", "SettingActivity.clean_month_data  = "+SettingActivity.clean_month_data);
						if(task!=null){
							task.cancel();
						}
						if(timer!=null){
							timer.cancel();
						}
						byte[] send_data = new byte[16];
						int sum=0;
						send_data[0] = 0x04;
						sum+=send_data[0];
						send_data[1] = (byte) SettingActivity.clean_month_data;
						for(int i=0; i<send_data.length-1;i++){
							sum+=send_data[i+1];
						}
						send_data[15] =(byte)(sum&0xFF);
						if(YHApplication.getInstance().mService!=null){
							YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, send_data);
						}
						
						SettingActivity.clean_month_data++;
						task = new TaskOne();
						timer = new Timer(true);
						timer.schedule(task, 1000, 1000);						
					}else if(SettingActivity.clean_month_data>29){
						Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.popu_message_success), Toast.LENGTH_LONG).show();							
						Log.v("======", "SettingActivity.clean_month_data  end = "+SettingActivity.clean_month_data);
						clean_data = 0;
						SettingActivity.clean_month_data=0;
						 if(task!=null){
							  task.cancel();
						  }
						  if(timer!=null){
							  timer.cancel();
						  }
					}
				
				break;
			 
				case 28:
					byte[] send_unit = new byte[16];
					int sum = 0;
					// Sends the unit setting as command 0x0F with payload 1 for US units and 0
					// otherwise, giving checksum 0x10 or 0x0F. Nothing is sent without a service
					// and a connection.
					send_unit[0] = 0x0f;
					if(YHApplication.isUSA){
						if(YHApplication.getInstance().mService!=null && YHApplication.isBluetoothConnection){
							send_unit[1]=0x01;
							sum+=send_unit[0];
							for(int i=0; i<send_unit.length-1;i++){
								sum+=send_unit[i+1];
							}
							send_unit[15] = (byte)(sum&0xFF);
							YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, send_unit);
						}
					}else{
						if(YHApplication.getInstance().mService!=null && YHApplication.isBluetoothConnection){
							send_unit[1]=0x00;
							sum+=send_unit[0];
							for(int i=0; i<send_unit.length-1;i++){
								sum+=send_unit[i+1];
							}
							send_unit[15] = (byte)(sum&0xFF);
							YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, send_unit);
						}
					}					
					break;
			case 40:
					
				final Bundle data2 = msg.getData();
				// Applies the same step, calorie, distance, time and ring calculations as case 4,
				// but synchronously and with no all-zero filter. Here a size other than 4 skips
				// the whole block, and the inner returns only exit handleMessage.
				final ArrayList<String> homeDatas2 = data2.getStringArrayList("HOME_TIMES2");
				
				if(homeDatas2.size()==4){
							TextView stepTextView = (TextView)YHApplication.dataLayout.findViewById(R.id.textView2);
							   TextView caloriTextView = (TextView)YHApplication.dataLayout.findViewById(R.id.textView4);
							   TextView distanceTextView = (TextView)YHApplication.dataLayout.findViewById(R.id.textView6);
							   TextView showTime = (TextView)YHApplication.dataLayout.findViewById(R.id.textView8);
							   Log.e("=====", "\u6307\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f?      "+homeDatas2.toString());
							   if((homeDatas2!=null) && (homeDatas2.size() >= 3)){
							   try{
								   if(homeDatas2.size()!=4){
									   return;
								   }
								   if(homeDatas2.get(0)!=null){
										 stepTextView.setText(homeDatas2.get(0));   
									}
								   }catch (Exception e) {
									   Log.e("YHHandler", e.toString());
								}	
							   	   
							
							  try{
								  if(homeDatas2.size()!=4){
									   return;
								  }
								if(homeDatas2.get(1)!=null){
								   DecimalFormat decimalFormat=new DecimalFormat("#.#");
								   caloriTextView.setText(decimalFormat.format(Float.valueOf(homeDatas2.get(1))/100));
								}
							  }catch (Exception e) {
								   Log.e("YHHandler", e.toString());
							}	
							  

							  	try{
									  if(homeDatas2.size()!=4){
										   return;
									  }
									if(homeDatas2.get(2)!=null){
										float distanceCM=(Float.valueOf(homeDatas2.get(2))/1000);
										long distanceCMM=Math.round(distanceCM*1000);
									   distanceTextView.setText(String.valueOf(distanceCMM/100.00).trim());
									   if(YHApplication.isUSA){
										   DecimalFormat decimalFormat=new DecimalFormat("#.##");
										   distanceTextView.setText(decimalFormat.format((Float.valueOf(homeDatas2.get(2))/100)*0.621));
									   }
									}
								  }catch (Exception e) {
										   Log.e("YHHandler", e.toString());
								}	
								  
							  try{
								   if(homeDatas2.size()!=4){
									   return;
								  }
								if(homeDatas2.get(3)!=null){
									String hour = String.valueOf(Integer.valueOf(homeDatas2.get(3))/60);  
									
									String minte = String.valueOf(Integer.valueOf(homeDatas2.get(3))%60);  
									if(hour.length()==1){
										hour = "0"+hour;
									}
									if(minte.length()==1){
										minte = "0"+minte;
									}
									showTime.setText(hour+":"+minte);  
								  }
							  }catch (Exception e) {
								   Log.e("YHHandler", e.toString());
							}	
															
							  if(homeDatas2.size()==4){
								  int steps=Integer.valueOf(homeDatas2.get(0));
								  if("".equals(YHApplication.sportStep)){
									  YHApplication.sportStep="10000";
								  }
								  YHApplication.goaldData=(steps*100/Integer.parseInt(YHApplication.sportStep));
								  if(steps>YHApplication.cursorSteps+10){
									  YHApplication.cursorSteps=steps;
									  if((YHApplication.goaldData)!=0 && (YHApplication.goaldData)<=100){
											view = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout, 1,YHApplication.goaldData);
											YHApplication.dataGoaldLayout.addView(view);
									}else{
										if((YHApplication.goaldData)>100){
											view = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout, 1,100);
											YHApplication.dataGoaldLayout.addView(view);
										}
									}
								  }else{
									  view = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout, 1, YHApplication.goaldData);
									  YHApplication.dataGoaldLayout.addView(view);
								  }
							}
						 }
				}			
				break;
				default:
					super.handleMessage(msg);
					break;
		}
	}
	
	/**
	 * Shared with case 17, which cancels and replaces them on each step. TaskOne is the repeating
	 * task scheduled on this timer.
	 */
	public static Timer timer;
	public static TaskOne task;
}
