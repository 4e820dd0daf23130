package com.weldenia.fayrouz2016;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the records PersistHistoryTask wrote to the model's file and puts them before the ones
 * chosen since, skipping any already held. Then StopAndSaveRunnable prunes and re-sorts the
 * model on its handler's thread.
 */
final class LoadHistoryTask implements Runnable {
	final IntentChooserModel owner;

	LoadHistoryTask(IntentChooserModel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		List records = new ArrayList();
		FileInputStream in = null;
		try {
			in = owner.context.openFileInput(owner.historyFileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT;
					type = parser.next()) {
				if (type == XmlPullParser.START_TAG
						&& PersistHistoryTask.TAG_RECORD.equals(parser.getName())) {
					TimedComponentWeight record = new TimedComponentWeight(
							parser.getAttributeValue(null, PersistHistoryTask.ATTR_ACTIVITY),
							Long.parseLong(parser.getAttributeValue(null, PersistHistoryTask.ATTR_TIME)),
							Float.parseFloat(parser.getAttributeValue(null, PersistHistoryTask.ATTR_WEIGHT)));
					if (record.component != null) {
						records.add(record);
					}
				}
			}
		} catch (FileNotFoundException e) {
			// no history yet
			return;
		} catch (Exception e) {
			// an unreadable file or record: keep what was read before it
			Log.e(IntentChooserModel.LOG_TAG, "Could not read " + owner.historyFileName, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
		synchronized (owner.lock) {
			List held = owner.historyRecords;
			for (int i = 0; i < held.size(); i++) {
				if (!records.contains(held.get(i))) {
					records.add(held.get(i));
				}
			}
			held.clear();
			held.addAll(records);
		}
		owner.handler.post(new StopAndSaveRunnable(this));
	}
}
