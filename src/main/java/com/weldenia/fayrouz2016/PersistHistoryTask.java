/*
 * Serializes the chooser history to XML in a private app file: run copies the records under the
 * model's lock, then writes a history element holding one record element per entry. The tag and
 * attribute constants are shared with LoadHistoryTask, so renaming them makes it find no records
 * in files written earlier.
 */
package com.weldenia.fayrouz2016;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of the model's history records to its private file historyFileName, one record
 * element per choice, oldest first. LoadHistoryTask reads the same elements.
 */
final class PersistHistoryTask implements Runnable {
	static final String TAG_HISTORY = "history";
	static final String TAG_RECORD = "record";
	static final String ATTR_ACTIVITY = "activity";
	static final String ATTR_TIME = "time";
	static final String ATTR_WEIGHT = "weight";

	final IntentChooserModel owner;

	PersistHistoryTask(IntentChooserModel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		List records;
		synchronized (owner.lock) {
			// The copy lets the file be written without holding the lock while the model keeps
			// changing.
			records = new ArrayList(owner.historyRecords);
		}
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any earlier file; after an IOException the file may be left
			// incomplete, and the reader then keeps only the records before the break.
			out = owner.context.openFileOutput(owner.historyFileName, Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, TAG_HISTORY);
			for (int i = 0; i < records.size(); i++) {
				TimedComponentWeight record = (TimedComponentWeight) records.get(i);
				serializer.startTag(null, TAG_RECORD);
				// The component string, time and weight are written as text that LoadHistoryTask
				// parses back with Long.parseLong and Float.parseFloat.
				serializer.attribute(null, ATTR_ACTIVITY, record.component.flattenToString());
				serializer.attribute(null, ATTR_TIME, String.valueOf(record.time));
				serializer.attribute(null, ATTR_WEIGHT, String.valueOf(record.weight));
				serializer.endTag(null, TAG_RECORD);
			}
			serializer.endTag(null, TAG_HISTORY);
			serializer.endDocument();
		} catch (IOException e) {
			Log.e(IntentChooserModel.LOG_TAG, "Could not write " + owner.historyFileName, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}
}
