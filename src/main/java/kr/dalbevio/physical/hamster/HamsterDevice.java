package kr.dalbevio.physical.hamster;

final class HamsterDevice extends org.sytenia.android.device.DeviceModel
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
		org.sytenia.core.Port p = addPort(0, 4194304, "LeftWheel", 1, 4, 1, -100F, 100F, Integer.valueOf(0));
		op[0] = getInputArray(p);
		inOp[0] = getOutputArray(p);
		p = addPort(1, 4194305, "RightWheel", 1, 4, 1, -100F, 100F, Integer.valueOf(0));
		op[1] = getInputArray(p);
		inOp[1] = getOutputArray(p);
		p = addPort(2, 4194306, "Buzzer", 1, 5, 1, 0F, 167772.16F, Float.valueOf(0F));
		op[2] = getInputArray(p);
		inOp[2] = getOutputArray(p);
		p = addPort(3, 4194307, "OutputA", 1, 4, 1, 0F, 255F, Integer.valueOf(0));
		op[3] = getInputArray(p);
		inOp[3] = getOutputArray(p);
		p = addPort(4, 4194308, "OutputB", 1, 4, 1, 0F, 255F, Integer.valueOf(0));
		op[4] = getInputArray(p);
		inOp[4] = getOutputArray(p);
		p = addPort(5, 4194309, "Topology", 3, 4, 1, 0F, 15F, Integer.valueOf(0));
		op[5] = getInputArray(p);
		inOp[5] = getOutputArray(p);
		p = addPort(6, 4194310, "LeftLed", 3, 4, 1, 0F, 7F, Integer.valueOf(0));
		op[6] = getInputArray(p);
		inOp[6] = getOutputArray(p);
		p = addPort(7, 4194311, "RightLed", 3, 4, 1, 0F, 7F, Integer.valueOf(0));
		op[7] = getInputArray(p);
		inOp[7] = getOutputArray(p);
		p = addPort(8, 4194312, "Note", 3, 4, 1, 0F, 88F, Integer.valueOf(0));
		op[8] = getInputArray(p);
		inOp[8] = getOutputArray(p);
		p = addPort(9, 4194313, "LineTracerMode", 3, 4, 1, 0F, 15F, Integer.valueOf(0));
		op[9] = getInputArray(p);
		inOp[9] = getOutputArray(p);
		p = addPort(10, 4194314, "LineTracerSpeed", 3, 4, 1, 1F, 8F, Integer.valueOf(5));
		op[10] = getInputArray(p);
		inOp[10] = getOutputArray(p);
		p = addPort(11, 4194315, "IoModeA", 3, 4, 1, 0F, 15F, Integer.valueOf(0));
		op[11] = getInputArray(p);
		inOp[11] = getOutputArray(p);
		p = addPort(12, 4194316, "IoModeB", 3, 4, 1, 0F, 15F, Integer.valueOf(0));
		op[12] = getInputArray(p);
		inOp[12] = getOutputArray(p);
		p = addPort(13, 4194317, "ConfigProximity", 3, 4, 1, 1F, 7F, Integer.valueOf(2));
		op[13] = getInputArray(p);
		inOp[13] = getOutputArray(p);
		p = addPort(14, 4194318, "ConfigGravity", 3, 4, 1, 0F, 3F, Integer.valueOf(0));
		op[14] = getInputArray(p);
		inOp[14] = getOutputArray(p);
		p = addPort(15, 4194319, "ConfigBandWidth", 3, 4, 1, 1F, 8F, Integer.valueOf(3));
		op[15] = getInputArray(p);
		inOp[15] = getOutputArray(p);
		op[16] = getInputArray(addPort(16, 4194320, "SignalStrength", 0, 4, 1, -128F, 0F, Integer.valueOf(0)));
		op[17] = getInputArray(addPort(17, 4194321, "LeftProximity", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		op[18] = getInputArray(addPort(18, 4194322, "RightProximity", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		op[19] = getInputArray(addPort(19, 4194323, "LeftFloor", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		op[20] = getInputArray(addPort(20, 4194324, "RightFloor", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		op[21] = getInputArray(addPort(21, 4194325, "Acceleration", 0, 4, 3, -32768F, 32767F, Integer.valueOf(0)));
		op[22] = getInputArray(addPort(22, 4194326, "Light", 0, 4, 1, 0F, 65535F, Integer.valueOf(0)));
		op[23] = getInputArray(addPort(23, 4194327, "Temperature", 0, 4, 1, -40F, 88F, Integer.valueOf(0)));
		op[24] = getInputArray(addPort(24, 4194328, "InputA", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		op[25] = getInputArray(addPort(25, 4194329, "InputB", 0, 4, 1, 0F, 255F, Integer.valueOf(0)));
		op[26] = getInputArray(addPort(26, 4194330, "LineTracerState", 2, 4, 1, 0F, 255F, Integer.valueOf(0)));
		op[27] = getInputArray(addPort(27, 4194331, "Tilt", 2, 4, 1, -3F, 3F, Integer.valueOf(0)));
		op[28] = getInputArray(addPort(28, 4194332, "BatteryState", 2, 4, 1, 0F, 2F, Integer.valueOf(2)));
	}
	@Override
	public org.sytenia.core.Port getPort(int id)
	{
		org.sytenia.core.Port result = null;
		switch(id)
		{
			case 4194304:result = ports[0];	break;
			case 4194305:result = ports[1];	break;
			case 4194306:result = ports[2];	break;
			case 4194307:result = ports[3];	break;
			case 4194308:result = ports[4];	break;
			case 4194309:result = ports[5];	break;
			case 4194310:result = ports[6];	break;
			case 4194311:result = ports[7];	break;
			case 4194312:result = ports[8];	break;
			case 4194313:result = ports[9];	break;
			case 4194314:result = ports[10];break;
			case 4194315:result = ports[11];break;
			case 4194316:result = ports[12];break;
			case 4194317:result = ports[13];break;
			case 4194318:result = ports[14];break;
			case 4194319:result = ports[15];break;
			case 4194320:result = ports[16];break;
			case 4194321:result = ports[17];break;
			case 4194322:result = ports[18];break;
			case 4194323:result = ports[19];break;
			case 4194324:result = ports[20];break;
			case 4194325:result = ports[21];break;
			case 4194326:result = ports[22];break;
			case 4194327:result = ports[23];break;
			case 4194328:result = ports[24];break;
			case 4194329:result = ports[25];break;
			case 4194330:result = ports[26];break;
			case 4194331:result = ports[27];break;
			case 4194332:result = ports[28];break;
		}
		return result;
	}
	@Override
	protected void refreshSensors(long deltaTime)
	{
		synchronized(timeLock)
		{
			for(int i=16;i<26;i++)
				refreshPort(i, deltaTime);
			int m = sensorFlags;
			if((m&16)!=0)
				refreshPort(26, deltaTime);
			if((m&8)!=0)
				refreshPort(27, deltaTime);
			if((m&4)!=0)
				refreshPort(28, deltaTime);
		}
	}
	@Override
	protected void markConfigChanged(org.sytenia.core.Port port)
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
	protected boolean parseSensorPacket(byte[] packet)
	{
		if(packet==null||packet.length<23)
			return false;
		int updateFlag = 0;
		synchronized(inputLock)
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
				((int[])p[23])[0] = (int)packet[19];
				((int[])p[24])[0] = packet[20]&0xFF;
				((int[])p[25])[0] = packet[21]&0xFF;
				if((packet[5]&0x10)!=0)
				{
					((int[])p[26])[0] = packet[23]&0xFF;
					updateFlag |= 16;
				}	
				if((packet[5]&8)!=0)
				{
					((int[])p[27])[0] = (int)packet[25];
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
				((int[])p[23])[0] = (int)packet[19];
				((int[])p[24])[0] = packet[20]&0xFF;
				((int[])p[25])[0] = packet[21]&0xFF;
				if((packet[5]&0x10)!=0)
				{
					updateFlag |= 16;
					((int[])p[26])[0] = packet[23]&0xFF;
				}	
			}
		}
		synchronized(eventLock)
		{
			for(int i=16;i<26;i++)
				notifyChanged(i);
			if((updateFlag&16)!=0)
				notifyChanged(26);
			if((updateFlag&8)!=0)
				notifyChanged(27);
			if((updateFlag&4)!=0)
				notifyChanged(28);
		}
		sensorFlags = updateFlag;
		return true;
	}
	@Override
	protected byte[] buildCommandPacket()
	{
		byte[] p = commandPacket;
		synchronized(outputLock)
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
			int note = (int)(((float[])q[2])[0]*100F);
			p[8] = (byte)((note>>24)&0xFF);
			p[9] = (byte)((note>>16)&0xFF);
			p[10] = (byte)((note>>8)&0xFF);
			p[11] = (byte)(note&0xFF);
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
	protected void refreshOutputs(long deltaTime)
	{
		int m = configFlags;
		synchronized(timeLock)
		{
			for(int i=0;i<5;i++)
				refreshPort(i, deltaTime);
			if((m&0x02000000)!=0)
				refreshPort(5, deltaTime);
			if((m&0x01000000)!=0)
				refreshPort(6, deltaTime);
			if((m&0x00800000)!=0)
				refreshPort(7, deltaTime);
			if((m&0x00400000)!=0)
				refreshPort(8, deltaTime);
			if((m&0x00200000)!=0)
				refreshPort(9, deltaTime);
			if((m&0x00100000)!=0)
				refreshPort(10, deltaTime);
			if((m&0x00080000)!=0)
				refreshPort(11, deltaTime);
			if((m&0x00040000)!=0)
				refreshPort(12, deltaTime);
			if((m&0x00020000)!=0)
				refreshPort(13, deltaTime);
			if((m&0x00010000)!=0)
				refreshPort(14, deltaTime);
			if((m&0x00008000)!=0)
				refreshPort(15, deltaTime);
		}
	}
	@Override
	protected boolean parseConfigPacket(byte[] packet)
	{
		if(packet==null||packet.length<25)
			return false;
		int updateFlag = 0;
		synchronized(inputLock)
		{
			Object[] p = inputValues;
			((int[])p[0])[0] = packet[6];
			((int[])p[1])[0] = packet[7];
			int note = (packet[8]<<24)|((packet[9]&0xFF)<<16)|((packet[10]&0xFF)<<8)|(packet[11]&0xFF);
			((float[])p[2])[0] = (float)note/100F;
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
		synchronized(eventLock)
		{
			for(int i=0;i<5;i++)
				notifyChanged(i);
			if((updateFlag&0x02000000)!=0)
				notifyChanged(5);
			if((updateFlag&0x01000000)!=0)
				notifyChanged(6);
			if((updateFlag&0x00800000)!=0)
				notifyChanged(7);
			if((updateFlag&0x00400000)!=0)
				notifyChanged(8);
			if((updateFlag&0x00200000)!=0)
				notifyChanged(9);
			if((updateFlag&0x00100000)!=0)
				notifyChanged(10);
			if((updateFlag&0x00080000)!=0)
				notifyChanged(11);
			if((updateFlag&0x00040000)!=0)
				notifyChanged(12);
			if((updateFlag&0x00020000)!=0)
				notifyChanged(13);
			if((updateFlag&0x00010000)!=0)
				notifyChanged(14);
			if((updateFlag&0x00008000)!=0)
				notifyChanged(15);
		}
		configFlags = updateFlag;
		return true;
	}
}
