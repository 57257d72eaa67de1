package kr.dalbevio.physical.hamster;

final class HamsterDevice extends org.sytenia.android.robot.RobotModel
{
	private final Object[] inputValues;
	private final Object[] outputValues;
	private final byte[] commandPacket;
	private int sensorFlags;
	private int pendingConfig;
	private int configFlags;
	private int lastTilt;
	HamsterDevice()
	{
		super(4194304, 29);
		inputValues = new Object[29];
		outputValues = new Object[16];
		commandPacket = new byte[36];
		lastTilt = -4;
		Object[] op = inputValues;
		Object[] inOp = outputValues;
		org.sytenia.core.Device p = addDevice(0, 4194304, "LeftWheel", 1, 4, 1, -100F, 100F, Integer.valueOf(0));
		op[0] = getReadBuffer(p);
		inOp[0] = getWriteBuffer(p);
		p = addDevice(1, 4194305, "RightWheel", 1, 4, 1, -100F, 100F, Integer.valueOf(0));
		op[1] = getReadBuffer(p);
		inOp[1] = getWriteBuffer(p);
		p = addDevice(2, 4194306, "Buzzer", 1, 5, 1, 0F, 167772.16F, Float.valueOf(0F));
		op[2] = getReadBuffer(p);
		inOp[2] = getWriteBuffer(p);
		p = addDevice(3, 4194307, "OutputA", 1, 4, 1, 0F, 255F, Integer.valueOf(0));
		op[3] = getReadBuffer(p);
		inOp[3] = getWriteBuffer(p);
		p = addDevice(4, 4194308, "OutputB", 1, 4, 1, 0F, 255F, Integer.valueOf(0));
		op[4] = getReadBuffer(p);
		inOp[4] = getWriteBuffer(p);
		p = addDevice(5, 4194309, "Topology", 3, 4, 1, 0F, 15F, Integer.valueOf(0));
		op[5] = getReadBuffer(p);
		inOp[5] = getWriteBuffer(p);
		p = addDevice(6, 4194310, "LeftLed", 3, 4, 1, 0F, 7F, Integer.valueOf(0));
		op[6] = getReadBuffer(p);
		inOp[6] = getWriteBuffer(p);
		p = addDevice(7, 4194311, "RightLed", 3, 4, 1, 0F, 7F, Integer.valueOf(0));
		op[7] = getReadBuffer(p);
		inOp[7] = getWriteBuffer(p);
		p = addDevice(8, 4194312, "Note", 3, 4, 1, 0F, 88F, Integer.valueOf(0));
		op[8] = getReadBuffer(p);
		inOp[8] = getWriteBuffer(p);
		p = addDevice(9, 4194313, "LineTracerMode", 3, 4, 1, 0F, 15F, Integer.valueOf(0));
		op[9] = getReadBuffer(p);
		inOp[9] = getWriteBuffer(p);
		p = addDevice(10, 4194314, "LineTracerSpeed", 3, 4, 1, 1F, 8F, Integer.valueOf(5));
		op[10] = getReadBuffer(p);
		inOp[10] = getWriteBuffer(p);
		p = addDevice(11, 4194315, "IoModeA", 3, 4, 1, 0F, 15F, Integer.valueOf(0));
		op[11] = getReadBuffer(p);
		inOp[11] = getWriteBuffer(p);
		p = addDevice(12, 4194316, "IoModeB", 3, 4, 1, 0F, 15F, Integer.valueOf(0));
		op[12] = getReadBuffer(p);
		inOp[12] = getWriteBuffer(p);
		p = addDevice(13, 4194317, "ConfigProximity", 3, 4, 1, 1F, 7F, Integer.valueOf(2));
		op[13] = getReadBuffer(p);
		inOp[13] = getWriteBuffer(p);
		p = addDevice(14, 4194318, "ConfigGravity", 3, 4, 1, 0F, 3F, Integer.valueOf(0));
		op[14] = getReadBuffer(p);
		inOp[14] = getWriteBuffer(p);
		p = addDevice(15, 4194319, "ConfigBandWidth", 3, 4, 1, 1F, 8F, Integer.valueOf(3));
		op[15] = getReadBuffer(p);
		inOp[15] = getWriteBuffer(p);
		op[16] = getReadBuffer(addDevice(16, 4194320, "SignalStrength", 0, 4, 1, -128F, 0F, Integer.valueOf(0)));
		op[17] = getReadBuffer(addDevice(17, 4194321, "LeftProximity", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		op[18] = getReadBuffer(addDevice(18, 4194322, "RightProximity", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		op[19] = getReadBuffer(addDevice(19, 4194323, "LeftFloor", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		op[20] = getReadBuffer(addDevice(20, 4194324, "RightFloor", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		op[21] = getReadBuffer(addDevice(21, 4194325, "Acceleration", 0, 4, 3, -32768F, 32767F, Integer.valueOf(0)));
		op[22] = getReadBuffer(addDevice(22, 4194326, "Light", 0, 4, 1, 0F, 65535F, Integer.valueOf(0)));
		op[23] = getReadBuffer(addDevice(23, 4194327, "Temperature", 0, 4, 1, -40F, 88F, Integer.valueOf(0)));
		op[24] = getReadBuffer(addDevice(24, 4194328, "InputA", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		op[25] = getReadBuffer(addDevice(25, 4194329, "InputB", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		op[26] = getReadBuffer(addDevice(26, 4194330, "LineTracerState", 2, 4, 1, 0F, 255F, Integer.valueOf(0)));
		op[27] = getReadBuffer(addDevice(27, 4194331, "Tilt", 2, 4, 1, -3F, 3F, Integer.valueOf(0)));
		op[28] = getReadBuffer(addDevice(28, 4194332, "BatteryState", 2, 4, 1, 0F, 2F, Integer.valueOf(2)));
	}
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
	@Override
	protected void fireSensoryEvents(long deltaTime)
	{
		synchronized(eventLock)
		{
			for(int i=16;i<26;i++)
				fireEvent(i, deltaTime);
			int m = sensorFlags;
			if((m&16)!=0)
				fireEvent(26, deltaTime);
			if((m&8)!=0)
				fireEvent(27, deltaTime);
			if((m&4)!=0)
				fireEvent(28, deltaTime);
		}
	}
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
	@Override
	protected boolean decodeSensoryPacket(byte[] packet)
	{
		if(packet==null||packet.length<23)
			return false;
		int updateFlag = 0;
		synchronized(readLock)
		{
			Object[] p = inputValues;
			if(packet[0]==1)
			{
				((int[])p[16])[0] = packet[6];
				((int[])p[17])[0] = packet[7]&0xFF;
				((int[])p[18])[0] = packet[8]&0xFF;
				((int[])p[19])[0] = packet[9]&0xFF;
				((int[])p[20])[0] = packet[10]&0xFF;
				int[] t = ((int[])p[21]);
				t[0] = (packet[11]<<8)|(packet[12]&0xFF);
				t[1] = (packet[13]<<8)|(packet[14]&0xFF);
				t[2] = (packet[15]<<8)|(packet[16]&0xFF);
				int light = ((packet[17]&0xFF)<<8)|(packet[18]&0xFF);
				((int[])p[22])[0] = light;
				((int[])p[23])[0] = packet[19];
				((int[])p[24])[0] = packet[20]&0xFF;
				((int[])p[25])[0] = packet[21]&0xFF;
				if((packet[5]&0x10)!=0)
				{
					((int[])p[26])[0] = packet[23]&0xFF;
					updateFlag |= 16;
				}	
				if((packet[5]&8)!=0)
				{
					((int[])p[27])[0] = packet[25];
					updateFlag |= 8;
				}	
				if((packet[5]&4)!=0)
				{
					updateFlag |= 4;
					((int[])p[28])[0] = packet[27]&0xFF;
				}
			}
			else
			{
				((int[])p[16])[0] = packet[6];
				((int[])p[17])[0] = packet[7]&0xFF;
				((int[])p[18])[0] = packet[8]&0xFF;
				((int[])p[19])[0] = packet[9]&0xFF;
				((int[])p[20])[0] = packet[10]&0xFF;
				int[] t = ((int[])p[21]);
				t[0] = (packet[11]<<8)|(packet[12]&0xFF);
				t[1] = (packet[13]<<8)|(packet[14]&0xFF);
				t[2] = (packet[15]<<8)|(packet[16]&0xFF);
				// tilt is derived from the acceleration axes
				int curTilt = 0;
				if(t[2]<8192&&t[0]>8192&&t[1]>-4096&&t[1]<4096)			curTilt = 1;
				else if(t[2]<8192&&t[0]<-8192&&t[1]>-4096&&t[1]<4096)	curTilt = -1;
				else if(t[2]<8192&&t[1]>8192&&t[0]>-4096&&t[0]<4096)	curTilt = 2;
				else if(t[2]<8192&&t[1]<-8192&&t[0]>-4096&&t[0]<4096)	curTilt = -2;
				else if(t[2]>12288&&t[0]>-8192&&t[0]<8192&&t[1]>-8192&&t[1]<8192)	curTilt = 3;
				else if(t[2]<-12288&&t[0]>-4096&&t[0]<4096&&t[1]>-4096&&t[1]<4096)	curTilt = -3;
				if(curTilt!=lastTilt)
				{
					if(lastTilt!=-4)
						updateFlag |= 8;
					lastTilt = curTilt;
				}
				((int[])p[27])[0] = curTilt;
				int light = ((packet[17]&0xFF)<<8)|(packet[18]&0xFF);
				((int[])p[22])[0] = light;
				((int[])p[23])[0] = packet[19];
				((int[])p[24])[0] = packet[20]&0xFF;
				((int[])p[25])[0] = packet[21]&0xFF;
				if((packet[5]&0x10)!=0)
				{
					updateFlag |= 16;
					((int[])p[26])[0] = packet[23]&0xFF;
				}	
			}
		}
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
		sensorFlags = updateFlag;
		return true;
	}
	@Override
	protected byte[] encodePacket()
	{
		byte[] p = commandPacket;
		synchronized(writeLock)
		{
			Object[] q = outputValues;
			int m = pendingConfig;
			p[0] = 0;
			p[1] = 0;
			p[2] = (byte)0xFC;
			p[3] = 0;
			p[4] = 0;
			p[5] = 0;
			p[6] = (byte)((int[])q[0])[0];
			p[7] = (byte)((int[])q[1])[0];
			int buzzer = (int)(((float[])q[2])[0]*100F);
			p[8] = (byte)((buzzer>>24)&0xFF);
			p[9] = (byte)((buzzer>>16)&0xFF);
			p[10] = (byte)((buzzer>>8)&0xFF);
			p[11] = (byte)(buzzer&0xFF);
			p[12] = (byte)((int[])q[3])[0];
			p[13] = (byte)((int[])q[4])[0];
			p[14] = 0;
			// each optional field follows a zero byte
			int idx = 15;
			if((m&0x02000000)!=0)
			{
				p[2] |= 2;
				p[15] = (byte)((int[])q[5])[0];
				idx++;
			}
			p[idx++] = 0;
			if((m&0x01000000)!=0)
			{
				p[2] |= 1;
				p[idx] = (byte)((int[])q[6])[0];
				idx++;
			}
			p[idx++] = 0;
			if((m&0x00800000)!=0)
			{
				p[3] |= 0x80;
				p[idx] = (byte)((int[])q[7])[0];
				idx++;
			}
			p[idx++] = 0;
			if((m&0x00400000)!=0)
			{
				p[3] |= 0x40;
				p[idx] = (byte)((int[])q[8])[0];
				idx++;
			}
			p[idx++] = 0;
			if((m&0x00200000)!=0)
			{
				p[3] |= 0x20;
				p[idx] = (byte)((int[])q[9])[0];
				idx++;
			}
			p[idx++] = 0;
			if((m&0x00100000)!=0)
			{
				p[3] |= 0x10;
				p[idx] = (byte)((int[])q[10])[0];
				idx++;
			}
			p[idx++] = 0;
			if((m&0x00080000)!=0)
			{
				p[3] |= 0x08;
				p[idx] = (byte)((int[])q[11])[0];
				idx++;
			}
			p[idx++] = 0;
			if((m&0x00040000)!=0)
			{
				p[3] |= 0x04;
				p[idx] = (byte)((int[])q[12])[0];
				idx++;
			}
			p[idx++] = 0;
			if((m&0x00020000)!=0)
			{
				p[3] |= 0x02;
				p[idx] = (byte)((int[])q[13])[0];
				idx++;
			}
			p[idx++] = 0;
			if((m&0x00010000)!=0)
			{
				p[3] |= 0x01;
				p[idx] = (byte)((int[])q[14])[0];
				idx++;
			}
			p[idx++] = 0;
			if((m&0x00008000)!=0)
			{
				p[4] |= 0x80;
				p[idx] = (byte)((int[])q[15])[0];
				idx++;
			}
			pendingConfig = 0;
		}
		return p;
	}
	@Override
	protected void fireEffectorEvents(long deltaTime)
	{
		int m = configFlags;
		synchronized(eventLock)
		{
			for(int i=0;i<5;i++)
				fireEvent(i, deltaTime);
			if((m&0x02000000)!=0)
				fireEvent(5, deltaTime);
			if((m&0x01000000)!=0)
				fireEvent(6, deltaTime);
			if((m&0x00800000)!=0)
				fireEvent(7, deltaTime);
			if((m&0x00400000)!=0)
				fireEvent(8, deltaTime);
			if((m&0x00200000)!=0)
				fireEvent(9, deltaTime);
			if((m&0x00100000)!=0)
				fireEvent(10, deltaTime);
			if((m&0x00080000)!=0)
				fireEvent(11, deltaTime);
			if((m&0x00040000)!=0)
				fireEvent(12, deltaTime);
			if((m&0x00020000)!=0)
				fireEvent(13, deltaTime);
			if((m&0x00010000)!=0)
				fireEvent(14, deltaTime);
			if((m&0x00008000)!=0)
				fireEvent(15, deltaTime);
		}
	}
	@Override
	protected boolean decodeEffectorPacket(byte[] packet)
	{
		if(packet==null||packet.length<25)
			return false;
		int updateFlag = 0;
		synchronized(readLock)
		{
			Object[] p = inputValues;
			((int[])p[0])[0] = packet[6];
			((int[])p[1])[0] = packet[7];
			int buzzer = (packet[8]<<24)|((packet[9]&0xFF)<<16)|((packet[10]&0xFF)<<8)|(packet[11]&0xFF);
			((float[])p[2])[0] = buzzer/100F;
			((int[])p[3])[0] = packet[12]&0xFF;
			((int[])p[4])[0] = packet[13]&0xFF;
			// each optional field follows a zero byte
			int idx = 15;
			if((packet[2]&2)!=0)
			{
				((int[])p[5])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x02000000;
			}
			idx++;
	        if((packet[2]&1)!=0)
			{
	        	((int[])p[6])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x01000000;
			}
			idx++;
	        if((packet[3]&0x80)!=0)
			{
	        	((int[])p[7])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00800000;
			}
			idx++;
	        if((packet[3]&0x40)!=0)
			{
	        	((int[])p[8])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00400000;
			}
			idx++;
	        if((packet[3]&0x20)!=0)
			{
	        	((int[])p[9])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00200000;
			}
			idx++;
	        if((packet[3]&0x10)!=0)
			{
	        	((int[])p[10])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00100000;
			}
			idx++;
	        if((packet[3]&0x08)!=0)
			{
	        	((int[])p[11])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00080000;
			}
			idx++;
	        if((packet[3]&0x04)!=0)
			{
	        	((int[])p[12])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00040000;
			}
			idx++;
	        if((packet[3]&0x02)!=0)
			{
	        	((int[])p[13])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00020000;
			}
			idx++;
	        if((packet[3]&0x01)!=0)
			{
	        	((int[])p[14])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00010000;
			}
			idx++;
	        if((packet[4]&0x80)!=0)
			{
	        	((int[])p[15])[0] = packet[idx++]&0xFF;
				updateFlag |= 0x00008000;
			}
		}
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
		configFlags = updateFlag;
		return true;
	}
}
