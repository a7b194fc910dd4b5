/*
 * Uploads the system ANR trace file with the avoscloud SDK's AVFile and removes the local copy
 * once the upload succeeds, reporting each outcome in a toast.
 */
package com.hg.diagnosis;

import android.content.Context;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ANRDiagnosis
{
	private Context mContext;
	
	public ANRDiagnosis(Context context)
	{
		this.mContext = context;
	}
	
	/**
	 * 上传ANR文件并删除掉源文件
	 * 
	 * @param profile 附加到上传文件的元数据
	 */
	public void uploadANR(String profile)
	{
		File file = new File("/data/anr/traces.txt");
		if (file.exists())
		{
			// A file under 16 bytes is reported but neither uploaded nor deleted.
			if (file.length() < 16) //文件长度不对
			{
				Toast.makeText(mContext, "ANR Lenght Invalid", Toast.LENGTH_LONG).show();
			}
			else
			{
				try
				{
					AVFile anrFile = AVFile.withAbsoluteLocalPath("traces.txt", "/data/anr/traces.txt");
					anrFile.addMetaData("profile", profile);
					// The upload runs in the background, and the callback deletes the trace only
					// when e is null, so a failed upload leaves the file in place.
					anrFile.saveInBackground(new SaveCallback()
					{

						@Override
						public void done(AVException e)
						{
							if (e == null)
							{
								Toast.makeText(mContext, "ANR upload OK", Toast.LENGTH_LONG).show();
								//删除掉源文件
								File file = new File("/data/anr/traces.txt");
								if (file.exists())
								{
									file.delete();
								}
							}
							else
							{
								Toast.makeText(mContext, "ANR upload fault", Toast.LENGTH_LONG).show();
							}
						}
					});

				}
				catch (FileNotFoundException e)
				{
					// Errors from opening the local file are only printed, and no toast is shown.
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
