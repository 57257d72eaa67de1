/*
 * Models a robot with 29 devices: indices 0 to 15 are commands with both read and write buffers,
 * and 16 to 28 are sensors with read buffers only. encodePacket turns the write buffers into one
 * command packet. That packet always carries the wheels, buzzer and outputs A and B, but carries
 * each of devices 5 to 15 only when onWrite has flagged it in pendingConfig since the last encode.
 * decodeEffectorPacket reads that same layout back into the read buffers, and decodeSensoryPacket
 * fills the sensor buffers from one of two packet formats chosen by the first byte. Each decode
 * marks devices updated under updateLock and stores a bit set, and the matching fire method uses
 * those bits to pick which events to fire, so it has to run after its decode.
 */
package kr.dalbevio.physical.hamster;

/**
 * Device index n always has id 4194304 + n, which findDevice and onWrite rely on; the index is
 * also the position in inputValues and outputValues.
 */
final class HamsterDevice extends org.sytenia.android.robot.RobotModel
{
	/**
	 * One read buffer per device: the buzzer's is a float array, the acceleration's holds three
	 * ints, and every other one is a one-element int array.
	 */
	private final Object[] inputValues;
	/**
	 * Write buffers for the sixteen command devices only, read by encodePacket under writeLock.
	 */
	private final Object[] outputValues;
	/**
	 * Reused by every encodePacket call, so the caller gets the same array back each time; 36
	 * bytes is exactly the longest layout, 15 fixed bytes plus 11 optional fields and 10
	 * separating zeros.
	 */
	private final byte[] commandPacket;
	/**
	 * Bits 16, 8 and 4 are set by the last decodeSensoryPacket and tell fireSensoryEvents whether
	 * line tracer state, tilt and battery state were received.
	 */
	private int sensorFlags;
	/**
	 * One bit per config device 5 to 15 written since the last encodePacket, from 0x02000000 for
	 * device 5 halving down to 0x00008000 for device 15; it is cleared once the packet is built.
	 */
	private int pendingConfig;
	/**
	 * Uses the same bit layout as pendingConfig, but is set by decodeEffectorPacket from the flags
	 * in a received command packet and read by fireEffectorEvents.
	 */
	private int configFlags;
	/**
	 * Holds the tilt of the previous packet in the derived format; -4 lies outside the -3 to 3
	 * range, so the first packet is recognised and not reported as a change.
	 */
	private int lastTilt;
	HamsterDevice()
	{
		super(4194304, 29);
		inputValues = new Object[29];
		outputValues = new Object[16];
		commandPacket = new byte[36];
		lastTilt = -4;
		// Command devices keep both buffers, so the values that were sent can also be read back.
		org.sytenia.core.Device device = addDevice(0, 4194304, "LeftWheel", 1, 4, 1, -100F, 100F, Integer.valueOf(0));
		inputValues[0] = getReadBuffer(device);
		outputValues[0] = getWriteBuffer(device);
		device = addDevice(1, 4194305, "RightWheel", 1, 4, 1, -100F, 100F, Integer.valueOf(0));
		inputValues[1] = getReadBuffer(device);
		outputValues[1] = getWriteBuffer(device);
		device = addDevice(2, 4194306, "Buzzer", 1, 5, 1, 0F, 167772.16F, Float.valueOf(0F));
		inputValues[2] = getReadBuffer(device);
		outputValues[2] = getWriteBuffer(device);
		device = addDevice(3, 4194307, "OutputA", 1, 4, 1, 0F, 255F, Integer.valueOf(0));
		inputValues[3] = getReadBuffer(device);
		outputValues[3] = getWriteBuffer(device);
		device = addDevice(4, 4194308, "OutputB", 1, 4, 1, 0F, 255F, Integer.valueOf(0));
		inputValues[4] = getReadBuffer(device);
		outputValues[4] = getWriteBuffer(device);
		device = addDevice(5, 4194309, "Topology", 3, 4, 1, 0F, 15F, Integer.valueOf(0));
		inputValues[5] = getReadBuffer(device);
		outputValues[5] = getWriteBuffer(device);
		device = addDevice(6, 4194310, "LeftLed", 3, 4, 1, 0F, 7F, Integer.valueOf(0));
		inputValues[6] = getReadBuffer(device);
		outputValues[6] = getWriteBuffer(device);
		device = addDevice(7, 4194311, "RightLed", 3, 4, 1, 0F, 7F, Integer.valueOf(0));
		inputValues[7] = getReadBuffer(device);
		outputValues[7] = getWriteBuffer(device);
		device = addDevice(8, 4194312, "Note", 3, 4, 1, 0F, 88F, Integer.valueOf(0));
		inputValues[8] = getReadBuffer(device);
		outputValues[8] = getWriteBuffer(device);
		device = addDevice(9, 4194313, "LineTracerMode", 3, 4, 1, 0F, 15F, Integer.valueOf(0));
		inputValues[9] = getReadBuffer(device);
		outputValues[9] = getWriteBuffer(device);
		device = addDevice(10, 4194314, "LineTracerSpeed", 3, 4, 1, 1F, 8F, Integer.valueOf(5));
		inputValues[10] = getReadBuffer(device);
		outputValues[10] = getWriteBuffer(device);
		device = addDevice(11, 4194315, "IoModeA", 3, 4, 1, 0F, 15F, Integer.valueOf(0));
		inputValues[11] = getReadBuffer(device);
		outputValues[11] = getWriteBuffer(device);
		device = addDevice(12, 4194316, "IoModeB", 3, 4, 1, 0F, 15F, Integer.valueOf(0));
		inputValues[12] = getReadBuffer(device);
		outputValues[12] = getWriteBuffer(device);
		device = addDevice(13, 4194317, "ConfigProximity", 3, 4, 1, 1F, 7F, Integer.valueOf(2));
		inputValues[13] = getReadBuffer(device);
		outputValues[13] = getWriteBuffer(device);
		device = addDevice(14, 4194318, "ConfigGravity", 3, 4, 1, 0F, 3F, Integer.valueOf(0));
		inputValues[14] = getReadBuffer(device);
		outputValues[14] = getWriteBuffer(device);
		device = addDevice(15, 4194319, "ConfigBandWidth", 3, 4, 1, 1F, 8F, Integer.valueOf(3));
		inputValues[15] = getReadBuffer(device);
		outputValues[15] = getWriteBuffer(device);
		// From here on the sensors get only a read buffer, which is why outputValues has sixteen
		// entries.
		inputValues[16] = getReadBuffer(addDevice(16, 4194320, "SignalStrength", 0, 4, 1, -128F, 0F, Integer.valueOf(0)));
		inputValues[17] = getReadBuffer(addDevice(17, 4194321, "LeftProximity", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		inputValues[18] = getReadBuffer(addDevice(18, 4194322, "RightProximity", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		inputValues[19] = getReadBuffer(addDevice(19, 4194323, "LeftFloor", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		inputValues[20] = getReadBuffer(addDevice(20, 4194324, "RightFloor", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		inputValues[21] = getReadBuffer(addDevice(21, 4194325, "Acceleration", 0, 4, 3, -32768F, 32767F, Integer.valueOf(0)));
		inputValues[22] = getReadBuffer(addDevice(22, 4194326, "Light", 0, 4, 1, 0F, 65535F, Integer.valueOf(0)));
		inputValues[23] = getReadBuffer(addDevice(23, 4194327, "Temperature", 0, 4, 1, -40F, 88F, Integer.valueOf(0)));
		inputValues[24] = getReadBuffer(addDevice(24, 4194328, "InputA", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		inputValues[25] = getReadBuffer(addDevice(25, 4194329, "InputB", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		inputValues[26] = getReadBuffer(addDevice(26, 4194330, "LineTracerState", 2, 4, 1, 0F, 255F, Integer.valueOf(0)));
		inputValues[27] = getReadBuffer(addDevice(27, 4194331, "Tilt", 2, 4, 1, -3F, 3F, Integer.valueOf(0)));
		inputValues[28] = getReadBuffer(addDevice(28, 4194332, "BatteryState", 2, 4, 1, 0F, 2F, Integer.valueOf(2)));
	}
	/**
	 * Each id from 4194304 to 4194332 maps to devices[id - 4194304]; any other id returns null.
	 */
	@Override
	public org.sytenia.core.Device findDevice(int id)
	{
		org.sytenia.core.Device result = null;
		switch(id)
		{
			case 4194304:result = devices[0];	break;
			case 4194305:result = devices[1];	break;
			case 4194306:result = devices[2];	break;
			case 4194307:result = devices[3];	break;
			case 4194308:result = devices[4];	break;
			case 4194309:result = devices[5];	break;
			case 4194310:result = devices[6];	break;
			case 4194311:result = devices[7];	break;
			case 4194312:result = devices[8];	break;
			case 4194313:result = devices[9];	break;
			case 4194314:result = devices[10];break;
			case 4194315:result = devices[11];break;
			case 4194316:result = devices[12];break;
			case 4194317:result = devices[13];break;
			case 4194318:result = devices[14];break;
			case 4194319:result = devices[15];break;
			case 4194320:result = devices[16];break;
			case 4194321:result = devices[17];break;
			case 4194322:result = devices[18];break;
			case 4194323:result = devices[19];break;
			case 4194324:result = devices[20];break;
			case 4194325:result = devices[21];break;
			case 4194326:result = devices[22];break;
			case 4194327:result = devices[23];break;
			case 4194328:result = devices[24];break;
			case 4194329:result = devices[25];break;
			case 4194330:result = devices[26];break;
			case 4194331:result = devices[27];break;
			case 4194332:result = devices[28];break;
		}
		return result;
	}
	/**
	 * Fires the ten base sensors on every call, then fires the three optional ones only if the
	 * last decodeSensoryPacket flagged them in sensorFlags.
	 */
	@Override
	protected void fireSensoryEvents(long timestamp)
	{
		synchronized(eventLock)
		{
			for(int i=16;i<26;i++)
				fireEvent(i, timestamp);
			// The field is copied once, so all three checks see the same flags even if a decode
			// stores new ones in the meantime.
			int flags = sensorFlags;
			if((flags&16)!=0)
				fireEvent(26, timestamp);
			if((flags&8)!=0)
				fireEvent(27, timestamp);
			if((flags&4)!=0)
				fireEvent(28, timestamp);
		}
	}
	/**
	 * Records which config device was written so that encodePacket includes it; wheels, buzzer and
	 * outputs A and B set no bit because every packet carries them.
	 */
	@Override
	protected void onWrite(org.sytenia.core.Device port)
	{
		switch(port.getId())
		{
		case 4194309:pendingConfig|=0x02000000;break;
		case 4194310:pendingConfig|=0x01000000;break;
		case 4194311:pendingConfig|=0x00800000;break;
		case 4194312:pendingConfig|=0x00400000;break;
		case 4194313:pendingConfig|=0x00200000;break;
		case 4194314:pendingConfig|=0x00100000;break;
		case 4194315:pendingConfig|=0x00080000;break;
		case 4194316:pendingConfig|=0x00040000;break;
		case 4194317:pendingConfig|=0x00020000;break;
		case 4194318:pendingConfig|=0x00010000;break;
		case 4194319:pendingConfig|=0x00008000;break;
		}
	}
	/**
	 * Needs at least 23 bytes; a first byte of 1 means tilt and battery are carried directly, and
	 * any other value means tilt is derived from acceleration.
	 */
	@Override
	protected boolean decodeSensoryPacket(byte[] packet)
	{
		if(packet==null||packet.length<23)
			return false;
		int updateFlag = 0;
		synchronized(readLock)
		{
			Object[] values = inputValues;
			if(packet[0]==1)
			{
				((int[])values[16])[0] = packet[6];
				((int[])values[17])[0] = packet[7]&0xFF;
				((int[])values[18])[0] = packet[8]&0xFF;
				((int[])values[19])[0] = packet[9]&0xFF;
				((int[])values[20])[0] = packet[10]&0xFF;
				int[] acceleration = ((int[])values[21]);
				// Big-endian signed 16-bit: the high byte keeps its sign and the low byte is
				// masked, so 0xFF,0x00 gives -256.
				acceleration[0] = (packet[11]<<8)|(packet[12]&0xFF);
				acceleration[1] = (packet[13]<<8)|(packet[14]&0xFF);
				acceleration[2] = (packet[15]<<8)|(packet[16]&0xFF);
				// Unsigned 16-bit with both bytes masked, so 0x01,0x02 gives 258.
				int light = ((packet[17]&0xFF)<<8)|(packet[18]&0xFF);
				((int[])values[22])[0] = light;
				((int[])values[23])[0] = packet[19];
				((int[])values[24])[0] = packet[20]&0xFF;
				((int[])values[25])[0] = packet[21]&0xFF;
				// Byte 5 says which optional sensors this packet carries; only those are written
				// and flagged for marking and events.
				if((packet[5]&0x10)!=0)
				{
					((int[])values[26])[0] = packet[23]&0xFF;
					updateFlag |= 16;
				}	
				if((packet[5]&8)!=0)
				{
					((int[])values[27])[0] = packet[25];
					updateFlag |= 8;
				}	
				if((packet[5]&4)!=0)
				{
					updateFlag |= 4;
					((int[])values[28])[0] = packet[27]&0xFF;
				}
			}
			else
			{
				((int[])values[16])[0] = packet[6];
				((int[])values[17])[0] = packet[7]&0xFF;
				((int[])values[18])[0] = packet[8]&0xFF;
				((int[])values[19])[0] = packet[9]&0xFF;
				((int[])values[20])[0] = packet[10]&0xFF;
				int[] acceleration = ((int[])values[21]);
				acceleration[0] = (packet[11]<<8)|(packet[12]&0xFF);
				acceleration[1] = (packet[13]<<8)|(packet[14]&0xFF);
				acceleration[2] = (packet[15]<<8)|(packet[16]&0xFF);
				// tilt is derived from the acceleration axes
				int curTilt = 0;
				// The checks run in order and the first match wins: x = 10000, y = 0, z = 0 gives
				// 1, and x = 0, y = -9000, z = 0 gives -2; readings that match none leave 0.
				if(acceleration[2]<8192&&acceleration[0]>8192&&acceleration[1]>-4096&&acceleration[1]<4096)			curTilt = 1;
				else if(acceleration[2]<8192&&acceleration[0]<-8192&&acceleration[1]>-4096&&acceleration[1]<4096)	curTilt = -1;
				else if(acceleration[2]<8192&&acceleration[1]>8192&&acceleration[0]>-4096&&acceleration[0]<4096)	curTilt = 2;
				else if(acceleration[2]<8192&&acceleration[1]<-8192&&acceleration[0]>-4096&&acceleration[0]<4096)	curTilt = -2;
				else if(acceleration[2]>12288&&acceleration[0]>-8192&&acceleration[0]<8192&&acceleration[1]>-8192&&acceleration[1]<8192)	curTilt = 3;
				else if(acceleration[2]<-12288&&acceleration[0]>-4096&&acceleration[0]<4096&&acceleration[1]>-4096&&acceleration[1]<4096)	curTilt = -3;
				// Tilt is stored every time but flagged only on a change, and never on the first
				// packet, when lastTilt still holds -4.
				if(curTilt!=lastTilt)
				{
					if(lastTilt!=-4)
						updateFlag |= 8;
					lastTilt = curTilt;
				}
				((int[])values[27])[0] = curTilt;
				int light = ((packet[17]&0xFF)<<8)|(packet[18]&0xFF);
				((int[])values[22])[0] = light;
				((int[])values[23])[0] = packet[19];
				((int[])values[24])[0] = packet[20]&0xFF;
				((int[])values[25])[0] = packet[21]&0xFF;
				// This format carries no battery state, so bit 4 is never set here and
				// BatteryState keeps its last value.
				if((packet[5]&0x10)!=0)
				{
					updateFlag |= 16;
					((int[])values[26])[0] = packet[23]&0xFF;
				}	
			}
		}
		// The ten base sensors are marked on every packet, and the optional ones only when their
		// bit was set above.
		synchronized(updateLock)
		{
			for(int i=16;i<26;i++)
				markUpdated(i);
			if((updateFlag&16)!=0)
				markUpdated(26);
			if((updateFlag&8)!=0)
				markUpdated(27);
			if((updateFlag&4)!=0)
				markUpdated(28);
		}
		// Stored after marking, so fireSensoryEvents sees the flags of this packet.
		sensorFlags = updateFlag;
		return true;
	}
	/**
	 * Builds the packet from the write buffers under writeLock, then clears pendingConfig so that
	 * each config change goes out in one packet.
	 */
	@Override
	protected byte[] encodePacket()
	{
		byte[] packet = commandPacket;
		synchronized(writeLock)
		{
			Object[] values = outputValues;
			int flags = pendingConfig;
			packet[0] = 0;
			packet[1] = 0;
			// 0xFC leaves bits 1 and 0 free for the topology and left LED flags ORed in below;
			// bytes 3 and 4 start empty for the other flag bits.
			packet[2] = (byte)0xFC;
			packet[3] = 0;
			packet[4] = 0;
			packet[5] = 0;
			packet[6] = (byte)((int[])values[0])[0];
			packet[7] = (byte)((int[])values[1])[0];
			// Scaled by 100 and sent big-endian, so 440.5 becomes 44050, which is bytes
			// 0x00,0x00,0xAC,0x12.
			int buzzer = (int)(((float[])values[2])[0]*100F);
			packet[8] = (byte)((buzzer>>24)&0xFF);
			packet[9] = (byte)((buzzer>>16)&0xFF);
			packet[10] = (byte)((buzzer>>8)&0xFF);
			packet[11] = (byte)(buzzer&0xFF);
			packet[12] = (byte)((int[])values[3])[0];
			packet[13] = (byte)((int[])values[4])[0];
			packet[14] = 0;
			// each optional field follows a zero byte
			int idx = 15;
			if((flags&0x02000000)!=0)
			{
				packet[2] |= 2;
				packet[15] = (byte)((int[])values[5])[0];
				idx++;
			}
			// The separator is written whether or not the field before it was, so
			// decodeEffectorPacket can skip it with a bare idx++.
			packet[idx++] = 0;
			if((flags&0x01000000)!=0)
			{
				packet[2] |= 1;
				packet[idx] = (byte)((int[])values[6])[0];
				idx++;
			}
			packet[idx++] = 0;
			if((flags&0x00800000)!=0)
			{
				packet[3] |= 0x80;
				packet[idx] = (byte)((int[])values[7])[0];
				idx++;
			}
			packet[idx++] = 0;
			if((flags&0x00400000)!=0)
			{
				packet[3] |= 0x40;
				packet[idx] = (byte)((int[])values[8])[0];
				idx++;
			}
			packet[idx++] = 0;
			if((flags&0x00200000)!=0)
			{
				packet[3] |= 0x20;
				packet[idx] = (byte)((int[])values[9])[0];
				idx++;
			}
			packet[idx++] = 0;
			if((flags&0x00100000)!=0)
			{
				packet[3] |= 0x10;
				packet[idx] = (byte)((int[])values[10])[0];
				idx++;
			}
			packet[idx++] = 0;
			if((flags&0x00080000)!=0)
			{
				packet[3] |= 0x08;
				packet[idx] = (byte)((int[])values[11])[0];
				idx++;
			}
			packet[idx++] = 0;
			if((flags&0x00040000)!=0)
			{
				packet[3] |= 0x04;
				packet[idx] = (byte)((int[])values[12])[0];
				idx++;
			}
			packet[idx++] = 0;
			if((flags&0x00020000)!=0)
			{
				packet[3] |= 0x02;
				packet[idx] = (byte)((int[])values[13])[0];
				idx++;
			}
			packet[idx++] = 0;
			if((flags&0x00010000)!=0)
			{
				packet[3] |= 0x01;
				packet[idx] = (byte)((int[])values[14])[0];
				idx++;
			}
			packet[idx++] = 0;
			if((flags&0x00008000)!=0)
			{
				packet[4] |= 0x80;
				packet[idx] = (byte)((int[])values[15])[0];
				idx++;
			}
			// Cleared inside the lock, so a write flagged after this point waits for the next
			// packet.
			pendingConfig = 0;
		}
		return packet;
	}
	/**
	 * Fires the five always-sent commands, then each config device whose bit decodeEffectorPacket
	 * left in configFlags.
	 */
	@Override
	protected void fireEffectorEvents(long timestamp)
	{
		int flags = configFlags;
		synchronized(eventLock)
		{
			for(int i=0;i<5;i++)
				fireEvent(i, timestamp);
			if((flags&0x02000000)!=0)
				fireEvent(5, timestamp);
			if((flags&0x01000000)!=0)
				fireEvent(6, timestamp);
			if((flags&0x00800000)!=0)
				fireEvent(7, timestamp);
			if((flags&0x00400000)!=0)
				fireEvent(8, timestamp);
			if((flags&0x00200000)!=0)
				fireEvent(9, timestamp);
			if((flags&0x00100000)!=0)
				fireEvent(10, timestamp);
			if((flags&0x00080000)!=0)
				fireEvent(11, timestamp);
			if((flags&0x00040000)!=0)
				fireEvent(12, timestamp);
			if((flags&0x00020000)!=0)
				fireEvent(13, timestamp);
			if((flags&0x00010000)!=0)
				fireEvent(14, timestamp);
			if((flags&0x00008000)!=0)
				fireEvent(15, timestamp);
		}
	}
	/**
	 * Reads a packet of at least 25 bytes laid out as encodePacket writes it, putting each field
	 * into the read buffer of the same device.
	 */
	@Override
	protected boolean decodeEffectorPacket(byte[] packet)
	{
		if(packet==null||packet.length<25)
			return false;
		int updateFlag = 0;
		synchronized(readLock)
		{
			Object[] values = inputValues;
			((int[])values[0])[0] = packet[6];
			((int[])values[1])[0] = packet[7];
			// Signed big-endian 32-bit divided by 100 undoes encodePacket's scaling, so bytes
			// 0x00,0x00,0xAC,0x12 give 440.5.
			int buzzer = (packet[8]<<24)|((packet[9]&0xFF)<<16)|((packet[10]&0xFF)<<8)|(packet[11]&0xFF);
			((float[])values[2])[0] = buzzer/100F;
			((int[])values[3])[0] = packet[12]&0xFF;
			((int[])values[4])[0] = packet[13]&0xFF;
			// each optional field follows a zero byte
			int idx = 15;
			// The flag bits in bytes 2, 3 and 4 select fields in the order encodePacket writes
			// them; a present field moves idx past itself, and the idx++ after each block skips
			// the zero separator.
			if((packet[2]&2)!=0)
			{
				((int[])values[5])[0] = packet[idx++]&0xFF;
				// Reuses pendingConfig's bit for this device, so fireEffectorEvents tests the same
				// masks.
				updateFlag |= 0x02000000;
			}
			idx++;
	        if((packet[2]&1)!=0)
			{
	        	((int[])values[6])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x01000000;
			}
			idx++;
	        if((packet[3]&0x80)!=0)
			{
	        	((int[])values[7])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00800000;
			}
			idx++;
	        if((packet[3]&0x40)!=0)
			{
	        	((int[])values[8])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00400000;
			}
			idx++;
	        if((packet[3]&0x20)!=0)
			{
	        	((int[])values[9])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00200000;
			}
			idx++;
	        if((packet[3]&0x10)!=0)
			{
	        	((int[])values[10])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00100000;
			}
			idx++;
	        if((packet[3]&0x08)!=0)
			{
	        	((int[])values[11])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00080000;
			}
			idx++;
	        if((packet[3]&0x04)!=0)
			{
	        	((int[])values[12])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00040000;
			}
			idx++;
	        if((packet[3]&0x02)!=0)
			{
	        	((int[])values[13])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00020000;
			}
			idx++;
	        if((packet[3]&0x01)!=0)
			{
	        	((int[])values[14])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00010000;
			}
			idx++;
	        if((packet[4]&0x80)!=0)
			{
	        	((int[])values[15])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00008000;
			}
		}
		// The five base commands are always marked, and config devices only when this packet
		// carried them.
		synchronized(updateLock)
		{
			for(int i=0;i<5;i++)
				markUpdated(i);
			if((updateFlag&0x02000000)!=0)
				markUpdated(5);
			if((updateFlag&0x01000000)!=0)
				markUpdated(6);
			if((updateFlag&0x00800000)!=0)
				markUpdated(7);
			if((updateFlag&0x00400000)!=0)
				markUpdated(8);
			if((updateFlag&0x00200000)!=0)
				markUpdated(9);
			if((updateFlag&0x00100000)!=0)
				markUpdated(10);
			if((updateFlag&0x00080000)!=0)
				markUpdated(11);
			if((updateFlag&0x00040000)!=0)
				markUpdated(12);
			if((updateFlag&0x00020000)!=0)
				markUpdated(13);
			if((updateFlag&0x00010000)!=0)
				markUpdated(14);
			if((updateFlag&0x00008000)!=0)
				markUpdated(15);
		}
		// Kept for fireEffectorEvents, which must run after this decode to see these flags.
		configFlags = updateFlag;
		return true;
	}
}
