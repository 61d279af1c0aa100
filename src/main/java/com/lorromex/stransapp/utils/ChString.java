/*
 * Builds the Chinese texts the app shows or speaks. These cover route labels, fixed voice prompts
 * about delivery timeliness, and warnings assembled from a task code, a time text, an address, a
 * temperature or a weather description. Each method only concatenates or checks its arguments and
 * keeps no state, except Weather, which builds its list of storm names anew on every call.
 */
package com.lorromex.stransapp.utils;

import java.util.ArrayList;
import java.util.List;

public class ChString {

    public static final String To = "去往";
    public static final String Gong = "公交";
    public static final String Meter = "米";
    public static final String Kilometer = "公里";

    public static final String Station = "车站";
    public static final String Zhan = "站";
    public static final String Arrive = "到达";

    public static final String About = "大约";
    public static final String GetOn = "上车";
    public static final String ByBus = "乘车";
    public static final String GetOff = "下车";
    public static final String ByFoot = "步行";
    public static final String NextStep = "下一步";
    public static final String PrevStep = "上一步";
    public static final String StartPlace = "出发地";
    public static final String TargetPlace = "目的地";
    public static final String type = "类别";
    public static final String address = "地址";
    public static final String cross = "交叉路口";
    public static final String Direction = "方向";

    public static final String TTS_HandOverCarTimely = "交车成功,运输及时";
    public static final String TTS_HandOverCarTimelyDelay = "交车成功,运输延误";
    public static final String TTS_StartedArrivalsTimely = "起运地到达及时";
    public static final String TTS_StartedArrivalsDelay = "起运地到达延误";
    public static final String TTS_TaskAcceptTimely = "接单及时";
    public static final String TTS_TaskAcceptTimelyDaley = "接单延误";
    public static final String TTS_StartedTakePhoto = "请清晰拍摄仓库门面标识物";
    public static final String TTS_DestinationTakePhoto = "请清晰拍摄经销商或仓库门面标识物";
    /**
     * Joins the task code and deadline with no separator and runs no null or empty check, so a
     * null argument appears as the text "null".
     */
    public static String TTS_TaskGenerateWarning(String taskcode,String data)
    {
        return taskcode+"已生成,请在"+data+"前接单";
    }
    public static String TTS_StartedDelayWarning(String data,String time)
    {
        return  data+"计划装车时间"+time +"您即将延误";
    }
    public static String TTS_DestinationDelayRemind (String data,String time)
    {
        return  data+"规定到达时间"+time +"您已延误,请尽快交车";
    }

    public static String ScrollingView_TaskGenerateWarning(String taskcode,String data)
    {
        // An empty deadline gives an empty string, so there is no message to show. A null deadline
        // throws NullPointerException here.
        if(data.length()==0)
        {
            return "";
        }
        return  taskcode+"\n"+"请在"+data+"前接单";
    }
    /**
     * The count goes straight into the text, so 0 or a negative count still yields a sentence.
     */
    public static String all_aceepterAcount(int a)
    {
       return "您有"+a+"条新任务，请及时接单";
    }

    public static String ScrollingView_StartedArriveWarning(String taskcode, String data, String address)
    {
        return  taskcode+"\n"+"请在"+data+"前到达"+address;
    }

    /**
     * Same wording as the three-argument form, but it names the current task in place of a task
     * code and has no line break.
     */
    public static String ScrollingView_StartedArriveWarning(String data,String address)
    {
        return  "当前任务，请在"+data+"前到达"+address;
    }
    /**
     * When isdelay is true the text reports the time still left before acceptance is late. When it
     * is false, it reports how long acceptance is already late.
     */
    public static String AccepterWarnning(String data,boolean isdelay)
    {
        String msg = "";
        if(isdelay)
        {
            msg = "离接单延误还有"+data+"，请尽快接单";
        }
        else
        {
            msg = "接单已延误"+data+"，请尽快接单";
        }
        return msg;
    }
    public static String ScrollingView_SetOutCarWaining(String taskcode,String data)
    {
        return  taskcode+"\n"+"请在"+data+"前交车";
    }

    /**
     * Gives exactly the same text as the two-argument ScrollingView_StartedArriveWarning.
     */
    public static String ScrollingView_SetOutCarWainingTTS(String data,String address)
    {
        return  "当前任务，请在"+data+"前到达"+address;
    }
    public static String WeatherTempertatrue(String tempertatrue)
    {
        // Null or empty temperature text gives an empty string without parsing.
        if(tempertatrue!=null&&tempertatrue.length()>0)
        {
            // The text must be a whole number. A value such as "36.5" makes parseInt throw
            // NumberFormatException.
            int temp = Integer.parseInt(tempertatrue);
            // Only values strictly above 35 warn, so "35" returns "" and "36" returns the heat
            // reminder.
            if(temp>35)
            {
                return "当前气温"+tempertatrue+"摄氏度，请司机师傅注意防暑降温";
            }
        }
        return "";
    }

    public static String SetOutSpeaking(String startPlace, String endPlace)
    {
        // Inserts both place names into a fixed safety reminder about obeying traffic rules and
        // controlling speed when turning.
        return "司机师傅您好 您即将运输从"+startPlace+"到"+endPlace+"的订单，在途运输一定确保安全质量，" +
                "路途行驶谨遵交通法规，严禁违规驾驶，转弯变道时注意控制车速和观察侧方来车，避免交通事故发生。";
    }

    public static String Weather(String weather)
    {
    	List<String> weathers=new ArrayList<String>();
    	weathers.add("强风/劲风");
    	weathers.add("疾风");
    	weathers.add("大风");
    	weathers.add("烈风");
    	weathers.add("风暴");
    	weathers.add("狂暴风");
    	weathers.add("飓风");
    	weathers.add("热带风暴");
    	weathers.add("沙尘暴");
    	weathers.add("强沙尘暴");
    	weathers.add("龙卷风");
    	weathers.add("台风");
        // A weather text containing rain, haze, snow or fog triggers the warning. The wind and
        // storm names must match a list entry exactly. No weather known (null) gives no warning.
        if(weather!=null&&(weather.contains("雨")||weather.contains("霾")||weather.contains("雪")||weather.contains("雾")||weathers.contains(weather)))
        {
            return "当前天气预计有"+weather+",司机师傅请减速慢行，谨慎驾驶";
        }
        return "";
    }
    public static String WeitingRefuse(String taskcode)
    {
        // Each Weiting method puts the task code on its own line above a fixed note about the
        // pending approval step.
        return taskcode+"\n"+"申请已提交，等待管理人员任务拒绝审核";
    }

    public static String WeitingMassComfirm(String taskcode)
    {
        return taskcode+"\n"+"申请已提交，等待质量人员质损确认";

    }

    public static String WeitingCheck(String taskcode)
    {
        return taskcode+"\n"+"申请已提交，等待管理人员转运审核";
    }
}
