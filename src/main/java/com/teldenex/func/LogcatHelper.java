/*
 * Copies logcat lines of this process into a log file and uploads the file left by a run that did
 * not end with stop. getInstance makes one shared helper whose constructor picks the log
 * directory. start checks the activity's preferences: if the previous run's LOG_END is still 0,
 * its file becomes a pending upload that a background thread posts. The thread reports to the
 * Handler: 18 clears the pending file, then falls into 19, which starts a fresh LogDumper. stop
 * ends the dumper and sets LOG_END to 1.
 */
package com.teldenex.func;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class LogcatHelper extends Activity
{
	/**
	 * Shared by getInstance; the first caller's context fixes the static log directory.
	 */
	private static LogcatHelper INSTANCE = null;
	private static String PATH_LOGCAT;
	private LogDumper mLogDumper = null;
	private int mPId;
	private String myPath = "teldenex";
	/**
	 * Computed once from MyDate.getFileName(), so every dumper of this helper writes the same file
	 * name, and each new LogDumper truncates it on opening.
	 */
	private String myCurLog = myPath + MyDate.getFileName() + ".log";
	private Context myContext;
	/**
	 * LOG_CUR_FILE names the file being written, LOG_END is 0 while logging and 1 after stop, and
	 * LOG_ERR_FILE with LOG_NEED_UPLOAD hold a file awaiting upload.
	 */
	private String LOG_ERR_FILE = "LOG_ERR_FILE";
	private String LOG_CUR_FILE = "LOG_CUR_FILE";	
	private String LOG_START = "LOG_START";	
	private String LOG_END = "LOG_END";
	private String LOG_NEED_UPLOAD = "LOG_NEED_UPLOAD";	
	private NetUtil myNetUtil = new NetUtil();
	private RemoteXML myRemoteXML = new RemoteXML();
	private String myLogErrFile = null;
	/**
	 * Bound to the looper of the thread that created the helper, so preference changes and dumper
	 * replacement happen there, not on the upload thread.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 18:
					SharedPreferences mySettings = ((Activity)myContext).getPreferences(Activity.MODE_PRIVATE);
					Map myMapSetting = mySettings.getAll();
					SharedPreferences.Editor myEditor = mySettings.edit();		
					myEditor.putString(LOG_NEED_UPLOAD, "0");					
					if (myMapSetting.get(LOG_ERR_FILE)!=null) 
					{
						String logErr = myMapSetting.get(LOG_ERR_FILE).toString();
						if(logErr!=null)
						{
							File file = new File(PATH_LOGCAT, logErr);
							if(file.exists()) file.delete();
						}
					}	
					// A null value removes the key, so the next start finds no pending file.
					myEditor.putString(LOG_ERR_FILE, null);
					myEditor.commit();
					// falls through: start logging after the old log is cleared
				case 19:
					try
					{
						if(mLogDumper == null)
							mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
						else
						{
							// A thread runs only once, so a stopped dumper is replaced by a new one.
							mLogDumper.stopLogs();
							mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
						}
					
						// Case 19 also follows a failed upload; LOG_NEED_UPLOAD then stays 1 and
						// the same file is tried again on the next start.
						mLogDumper.start();
					}
					catch (IllegalThreadStateException e)
					{
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
			}
		}
	}; 
	
	private LogcatHelper(Context context)
	{
		init(context);
		mPId = android.os.Process.myPid();
	}
	
	/**
	 * Uses external storage when mounted, else the app's files directory; the path goes to the
	 * static PATH_LOGCAT used by start, the handler and the dumper.
	 */
	public void init(Context context)
	{
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) 
		{
			PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + myPath;
		} 
		else
		{// 如果SD卡不存在或无法使用，则使用RES/files/目录下的内存存储空间
			PATH_LOGCAT = context.getFilesDir().getAbsolutePath() + File.separator + myPath;
		}
		File file = new File(PATH_LOGCAT);
		if (!file.exists())
		{
			file.mkdirs();
		}
	}
	
	/**
	 * Later calls return the first instance, so their context does not change the directory.
	 */
	public static LogcatHelper getInstance(Context context)
	{
		if (INSTANCE == null)
		{
			INSTANCE = new LogcatHelper(context);
		}
		return INSTANCE;
	}
	
	/**
	 * The context must be an Activity, as it is cast to reach getPreferences; those preferences
	 * belong to that activity, so start and stop need the same one.
	 */
	public void start(Context context)
	{
		myContext = context;
		SharedPreferences mySettings = ((Activity)myContext).getPreferences(Activity.MODE_PRIVATE);
		Map myMapSetting = mySettings.getAll();
		SharedPreferences.Editor myEditor = mySettings.edit();
		String logOri = null, logErr = null;
		if(myMapSetting.get(LOG_CUR_FILE)!=null) logOri = myMapSetting.get(LOG_CUR_FILE).toString();
		if(myMapSetting.get(LOG_ERR_FILE)!=null) logErr = myMapSetting.get(LOG_ERR_FILE).toString();
		
		// LOG_END still 0 means the previous run started but never reached stop, so its file
		// becomes the pending upload. Otherwise that file is deleted unless it is the one still
		// waiting.
		if(logOri!=null && myMapSetting.get(LOG_END)!=null && myMapSetting.get(LOG_END).toString().equalsIgnoreCase("0"))
		{
			myEditor.putString(LOG_NEED_UPLOAD, "1");
			myEditor.putString(LOG_ERR_FILE, logOri);
			myEditor.commit();
			logErr = logOri;
		}
		else
		{			
			if(logOri!=null && !logOri.equalsIgnoreCase(logErr))
			{
				File file = new File(PATH_LOGCAT, logOri);
				if(file.exists()) file.delete();
			}
		}
		
		// Read again because the commit above may have just set LOG_NEED_UPLOAD.
		myMapSetting = mySettings.getAll();
		myEditor = mySettings.edit();
		
		if(logErr!=null && myMapSetting.get(LOG_NEED_UPLOAD)!=null && myMapSetting.get(LOG_NEED_UPLOAD).toString().equalsIgnoreCase("1"))
		{
			//upload log first
			myLogErrFile = logErr;		    		    
		    new Thread(new Runnable()
	        {
	        	@Override
	        	public void run() 
	        	{	        		
	                try
	                {        	           	 
	                	Map<String, String> params = new HashMap<String, String>();
	                	params.put("type", "log");
	                	params.put("mytoken", Func.myToken);
	                	params.put("filename", myLogErrFile);
	                	params.put("userid", Integer.toString(Func.myUserID));
	        	        File file = new File(PATH_LOGCAT, myLogErrFile);
	        	        // A pending file that no longer exists is treated like a finished upload,
	        	        // so the entry is cleared.
	        	        if(!file.exists())
	        	        {
	        	        	myHandler.sendEmptyMessage(18);
	        	        	return;
	        	        }
	        	        String strRet = myNetUtil.doPost(myRemoteXML.myUploadFile, params, file);
	        	        // Only a reply beginning with success clears the file; null or any other
	        	        // reply sends 19. An exception sends no message, so no dumper is started.
	        	        if(strRet!=null && strRet.startsWith("success", 0)) 
	        	        {
	        	        	myHandler.sendEmptyMessage(18);	
	        	        }
	        	        else
	        	        {
	        	        	myHandler.sendEmptyMessage(19);
	        	        }
	            	}        
	                catch(Exception e)
	                {
	                    e.printStackTrace();
	                }
	                
	            }
	    	}).start();
		}
		else
		{
			myHandler.sendEmptyMessage(19);
		}
		
		mySettings.getAll();
		myEditor = mySettings.edit();	
		// Written after the upload decision, so the checks above saw the previous run's values;
		// LOG_END 0 marks this run unfinished until stop.
		myEditor.putString(LOG_START, "1");
		myEditor.putString(LOG_END, "0");
		myEditor.putString(LOG_CUR_FILE, myCurLog);
		myEditor.commit();
	}

private class LogDumper extends Thread
	{
		private Process logcatProc;
		private BufferedReader mReader = null;
		private boolean mRunning = true;
		String cmds = null;
		private FileOutputStream out = null;
		private String mPID;

		public LogDumper(String pid, String dir)
		{
			mPID = pid;
			try
			{				
				// If opening fails, out stays null and run drops every line.
				out = new FileOutputStream(new File(dir, myCurLog));
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}

			cmds = "logcat *:e *:w | grep \"(" + mPID + ")\"";
		}

		public void stopLogs()
		{
			mRunning = false;
		}

		@Override
		public void run()
		{
			try
			{
				logcatProc = Runtime.getRuntime().exec(cmds);
				mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
				String line = null;
				// stopLogs is seen only when readLine returns, so a stopped dumper waits for
				// logcat's next line; the check inside keeps that line out of the file.
				while (mRunning && (line = mReader.readLine()) != null)
				{
					if (!mRunning)
					{
						break;
					}
					if (line.length() == 0)
					{
						continue;
					}
					// Each line containing the pid text is written after MyDate.getDateEN() and
					// two spaces.
					if (out != null && line.contains(mPID)) 
					{
						out.write((MyDate.getDateEN() + "  " + line + "\n").getBytes());
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (logcatProc != null)
				{
					logcatProc.destroy();
					logcatProc = null;
				}
				if (mReader != null)
				{
					try
					{
						mReader.close();
						mReader = null;
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					out = null;
				}
			}
		}
	}
	
	/**
	 * Only signals the dumper; its file closes when the thread leaves the read loop. LOG_END 1
	 * makes the next start delete this file rather than upload it.
	 */
	public void stop(Context context)
	{
		try 
		{
			if(mLogDumper != null)
			{
				mLogDumper.stopLogs();
				mLogDumper = null;
			}
		}
		catch (IllegalThreadStateException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		myContext = context;
		SharedPreferences mySettings = ((Activity)myContext).getPreferences(Activity.MODE_PRIVATE);
		mySettings.getAll();
		SharedPreferences.Editor myEditor = mySettings.edit();
		myEditor.putString(LOG_END, "1");
		myEditor.commit();
	}
}
