/*
 * Holds the UUIDs that name the thermometer's one GATT service, the characteristic whose
 * notifications carry readings, the characteristic written for replies, and the descriptor written
 * to turn those notifications on.
 */
package com.solralio.thermometer;

import java.util.UUID;

/**
 * The thermometer's GATT layout. Its real UUIDs are not known here, so these are chosen: one
 * service holding a notify characteristic (the readings) and a write characteristic (the
 * replies), and the standard client configuration descriptor 0x2902.
 */
public class GattAttributes {
	public static final UUID READ_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	/**
	 * Reading and sending share one service, so both lookups go through the same UUID.
	 */
	public static final UUID SEND_SERVICE = READ_SERVICE;
	public static final UUID READ_CHARACTERSTIC = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	public static final UUID SEND_CHARACTERSTIC = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID READ_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
