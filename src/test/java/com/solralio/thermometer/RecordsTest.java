/*
 * Checks the records database through BluetoothLeService.saveNowData and RecordDaoImpl's note
 * calls, including how the current account filters queries. today and record are shared with
 * DeviceTest and HistoryTest to build matching days and rows.
 */
package com.solralio.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solralio.thermometer.db.Record;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.fragment.NowShowTemperatureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

/** The records database, through the service's saving path and the notes' calls. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	static String today() {
		// Uses the default time zone and the yyyy-MM-dd form that the day queries match.
		return new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
	}

	@Test
	public void serviceSavesReadingsForCurrentAccountClamped() {
		Host.prepare();
		Host.sp().edit().putString("cur_account", "Mia").commit();
		BluetoothLeService service = Host.service();
		service.saveNowData(36.6f);
		// Puts a second of looper time between the two saves.
		Host.idle(1000);
		service.saveNowData(45f);
		List<Record> records = new RecordDaoImpl(Host.context()).getRecordsByDayAndUser(today(),
				"Mia");
		assertEquals(2, records.size());
		assertEquals("36.6", records.get(0).getTemperature());
		// A 45° reading is stored as "40.0", so saved temperatures are capped at 40.
		assertEquals("40.0", records.get(1).getTemperature());
		assertTrue(records.get(0).getTime().matches("\\d\\d:\\d\\d"));
		// The newest saved record is expected at the head of the Now screen's static list; the
		// check relies on Record.equals.
		assertEquals(records.get(1), NowShowTemperatureFragment.mRecords.getFirst());
		// A null account must not match records saved under Mia.
		assertTrue(new RecordDaoImpl(Host.context()).getRecordsByDayAndUser(today(), null)
				.isEmpty());
	}

	@Test
	public void noteOfNoAccountListedFoundAndDeleted() {
		RecordDaoImpl dao = new RecordDaoImpl(Host.context());
		Record note = record("2", "37.5", "cough");
		Record reading = record("1", "37.0", null);
		// The second argument marks a note (true) or a plain reading (false); each query returns
		// only its own kind.
		dao.addRecord(note, true);
		dao.addRecord(reading, false);
		// Argument order differs: the message query takes the user first, while the records query
		// takes the day first.
		assertEquals(Collections.singletonList(note), dao.getMessageByDayAndUser(null, today()));
		assertEquals(Collections.singletonList(reading), dao.getRecordsByDayAndUser(today(), null));
		assertEquals("cough", dao.getRecordById("2").getInfo());
		dao.deleteMessage(note);
		assertTrue(dao.getMessageByDayAndUser(null, today()).isEmpty());
		assertNull(dao.getRecordById("2"));
	}

	/**
	 * Builds a record for today at 08:00. A null info is how the tests make a plain reading.
	 */
	static Record record(String id, String temperature, String info) {
		Record r = new Record();
		r.setId(id);
		r.setDay(today());
		r.setTime("08:00");
		r.setTemperature(temperature);
		r.setInfo(info);
		return r;
	}
}
