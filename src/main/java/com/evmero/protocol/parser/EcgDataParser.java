/*
 * Reads a list of ECG records from the device one id at a time and returns every parsed result to
 * an IECGReadDataListener. startReadEcg stores the connection, the ids and the listener, then
 * requests the first id. handler gathers that record's start and middle packets until an end
 * packet arrives. It then joins their payloads, parses them as tagged sections into an
 * EcgDetectResult, and requests the next id or reports the full list. Fields hold the state of one
 * read, so a new startReadEcg call replaces any read already running.
 */
package com.evmero.protocol.parser;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.evmero.protocol.BaseProtocolParser;
import com.evmero.protocol.listener.data.IECGReadDataListener;
import com.evmero.protocol.model.datas.EcgDetectResult;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.model.enums.EECGResultType;
import com.evmero.protocol.util.VPLogger;
import com.evmero.protocol.util.VpBleByteUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EcgDataParser extends BaseProtocolParser {
    private static final String TAG = "r";
    BleWriteResponse writeResponse;
    BluetoothClient bluetoothClient;
    IECGReadDataListener ecgListener;
    /**
     * Holds the packets of the record being received; a start packet clears it.
     */
    List<byte[]> dataBuffer = new ArrayList<>();
    int totalCount = 0;
    /**
     * Index into ecgIds of the record being received; handler advances it after each end packet.
     */
    int currentIndex = 0;
    List<EcgDetectResult> ecgResults = new ArrayList<>();
    int[] ecgIds;
    String macAddress;
    boolean needDisease = false;

    public EcgDataParser() {
    }

    private TimeData parseTime(byte[] secData) {
        int[] item = VpBleByteUtil.byte2HexToIntArr(secData);
        TimeData timeBean = new TimeData();
        // Bytes 0 and 1 hold the year, and the later byte is passed first; bytes 2 to 6 hold
        // month, day, hour, minute and second.
        int year = VpBleByteUtil.twoByteToUnsignedInt(secData[1], secData[0]);
        timeBean.setYear(year);
        timeBean.setMonth(item[2]);
        timeBean.setDay(item[3]);
        timeBean.setHour(item[4]);
        timeBean.setMinute(item[5]);
        timeBean.setSecond(item[6]);
        return timeBean;
    }

    private void parseFrequencies(byte[] secData, EcgDetectResult ecgDetectResult) {
        String[] item = VpBleByteUtil.byte2HexToStrArr(secData);
        // Each 16-bit rate is its two hex strings joined with the second byte first, so bytes F4
        // 01 give "01"+"F4", which is 0x01F4 or 500.
        String frequency = item[1] + item[0];
        String drawFrequency = item[3] + item[2];
        int frequencyInt = Integer.valueOf(frequency, 16);
        int drawFrequencyInt = Integer.valueOf(drawFrequency, 16);
        ecgDetectResult.setFrequency(frequencyInt);
        ecgDetectResult.setDrawfrequency(drawFrequencyInt);
    }

    private byte[] readSection(ByteBuffer buffer, String type, byte[] data) {

        VPLogger.i("--------" + type + "----------");
        // get returns a signed byte, so a one-byte length of 0x80 or more is negative and is
        // rejected below.
        int len = buffer.get();
        if (type.equals("0xA2")) {
            // A2 sections carry a two-byte length: the first length byte is joined with the next
            // byte, with the later byte passed first, as in parseTime.
            len = VpBleByteUtil.twoByteToUnsignedInt(buffer.get(), (byte) len);
        }

        int startPos = buffer.position();
        // The check keeps both the buffer position and arraycopy inside the data. The exception
        // reaches handler's catch, which skips that record.
        if (len < 0 || len > buffer.remaining()) {
            throw new IllegalArgumentException("section length out of range: " + len);
        }
        // Moves the buffer past the section so the parse loop reads the next key byte.
        buffer.position(startPos + len);
        return copyRange(data, len, startPos);
    }

    private byte[] copyRange(byte[] data, int len, int startPos) {
        byte[] secData = new byte[len];
        //截取当前段数据
        System.arraycopy(data, startPos, secData, 0, len);
        return secData;
    }

    private void requestEcgData(int currentId) {
        // Command 3 asks for the record with the given id.
        byte[] dataCmd = buildRequest((byte) 3, currentId);
        VPLogger.i("readEcgDataById: cmdECGData：" + VpBleByteUtil.byte2HexForShow(dataCmd));
        super.send(
                dataCmd,
                bluetoothClient,
                macAddress,
                writeResponse
        );
    }


    private void parseResultDetails(byte[] secData, EcgDetectResult ecgResult) {
        int[] nowItem = VpBleByteUtil.byte2HexToIntArr(secData);
        // The first 8 bytes are the raw analysis result. When disease decoding was requested,
        // EcgDiseaseMapper turns them into disease codes.
        int[] result8 = new int[8];
        result8[0] = nowItem[0];
        result8[1] = nowItem[1];
        result8[2] = nowItem[2];
        result8[3] = nowItem[3];
        result8[4] = nowItem[4];
        result8[5] = nowItem[5];
        result8[6] = nowItem[6];
        result8[7] = nowItem[7];
        ecgResult.setResult8(result8);


        if (needDisease) {
            EcgDiseaseMapper mapper = new EcgDiseaseMapper();
            int[] diseases = mapper.decodeDiseases(result8);
            ecgResult.setDiseaseResult(diseases);
        }


        // Bytes 8, 9 and 10 give average heart rate, breathing rate and HRV. A section shorter
        // than 13 bytes throws here, and handler's catch absorbs it.
        int avgHeartrate = nowItem[8];
        ecgResult.setAveHeart(avgHeartrate);
        int avgBreath = nowItem[9];
        ecgResult.setAveResRate(avgBreath);
        int avghrv = nowItem[10];
        ecgResult.setAveHrv(avghrv);
        String lowAvgqt = VpBleByteUtil.byte2HexToStrArr(secData)[11]; // 平均QT间期
        String highAvgqt = VpBleByteUtil.byte2HexToStrArr(secData)[12]; // 平均QT间期
        // Byte 12 is the high half and byte 11 the low half of the QT value.
        int avgqt = Integer.valueOf(highAvgqt + lowAvgqt, 16);
        ecgResult.setAveQT(avgqt);
    }

    private byte[] concatPackets(List<byte[]> dataBuffer) {
        if (dataBuffer.isEmpty()) return new byte[0];

        // Each packet adds bytes 5 to 19, 15 bytes, at slot i*15; three packets give 45 bytes, and
        // a short packet leaves zeros in its slot.
        byte[] byteData = new byte[dataBuffer.size() * 15];

        for (int i = 0; i < dataBuffer.size(); i++) {
            byte[] source = dataBuffer.get(i);
            for (int j = 5; j < source.length && j - 5 < 15; j++) {
                byteData[i * 15 + j - 5] = source[j];
            }
        }
        return byteData;
    }


    public EcgDetectResult parseEcgData(byte[] value) {

        EcgDetectResult ecgDetectResult = new EcgDetectResult();
        ecgDetectResult.setType(EECGResultType.DATA_FORM_AUTO);

        int length = value.length;
        ByteBuffer buffer = ByteBuffer.wrap(value);
        byte[] secData;
        buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Keys with no matching case, such as the zero padding from concatPackets, are skipped one
        // byte at a time. A key in the last byte makes the length read throw
        // BufferUnderflowException, which handler catches.
        while (buffer.position() < length) {
            int key = buffer.get();
            switch (key) {
                case (byte) 0xa1:
                    String type = "0xA1";
                    secData = readSection(buffer, type, value);
                    TimeData timeData = parseTime(secData);
                    ecgDetectResult.setTimeBean(timeData);
                    // Byte 7, after the 7 time bytes, is the duration, read as a signed byte.
                    int duration = secData[7];
                    ecgDetectResult.setDuration(duration);
                    VPLogger.i("自动:" + type + "->" + VpBleByteUtil.byte2HexForShow(secData));
                    break;

                case (byte) 0xa2:
                    type = "0xA2";
                    secData = readSection(buffer, type, value);
                    int[] originSign = VpBleByteUtil.byte2HexToIntArr(secData);
                    ecgDetectResult.setOriginSign(originSign);
                    break;
                case (byte) 0xa3:
                    type = "0xA3";
                    secData = readSection(buffer, type, value);
                    VPLogger.i("自动:" + type + "->" + VpBleByteUtil.byte2HexForShow(secData));
                    //心跳，呼吸，
                    parseResultDetails(secData, ecgDetectResult);
                    break;
                case (byte) 0xa4:
                    type = "0xA4";
                    secData = readSection(buffer, type, value);
                    VPLogger.i("自动:" + type + "->" + VpBleByteUtil.byte2HexForShow(secData));
                    // This value from byte 0 is replaced at once when parseFrequencies sets the
                    // 16-bit rate.
                    ecgDetectResult.setFrequency(VpBleByteUtil.byte2HexToIntArr(secData)[0]);
                    //心电采样率，波形绘图率
                    parseFrequencies(secData, ecgDetectResult);
                    break;
            }
        }
        return ecgDetectResult;
    }

    public void startReadEcg(BluetoothClient mClient, String mac, BleWriteResponse response, int[] ecgIds, boolean needDisease, IECGReadDataListener ecgListener) {
        this.ecgListener = ecgListener;
        bluetoothClient = mClient;
        macAddress = mac;
        writeResponse = response;
        this.ecgIds = ecgIds;
        this.needDisease = needDisease;
        VPLogger.i("自动:" + "ID列表" + "->" + Arrays.toString(this.ecgIds));
        // With no ids, the listener gets an empty list at once and nothing is sent.
        if (this.ecgIds == null || this.ecgIds.length == 0) {
            ecgListener.readDataFinish(Collections.<EcgDetectResult>emptyList());
            return;
        }
        totalCount = this.ecgIds.length;
        currentIndex = 0;
        // Results from an earlier read are dropped before the first request of this one.
        if (ecgResults == null || ecgResults.isEmpty()) {
            //do nothing
        } else {
            ecgResults.clear();
        }
        requestEcgData(this.ecgIds[0]);//从第0个开始
    }

    protected byte[] buildRequest(byte cmd, int id) {
        byte[] data = new byte[20];
        data[0] = (byte) 0x97;
        data[1] = cmd;
        // The id is cast to short and sent low byte first, so only its low 16 bits reach the
        // device; bytes 4 to 19 stay zero.
        data[2] = VpBleByteUtil.loUint16((short) id);//低八位
        data[3] = VpBleByteUtil.hiUint16((short) id);//高八位
        return data;
    }

    @Override
    public void handler(byte[] value) {
        VPLogger.i("自动:" + "单条->value=" + VpBleByteUtil.byte2HexForShow(value));

        if (value == null || value.length < 3) {
            return;
        }
        //读取类型
        byte type = value[2];
        // Byte 2 marks the packet kind. The end packet is not stored, so its bytes never reach
        // concatPackets.
        if (type == 0) {//00表示开始包，01表示中间包，02表示结束包
            //包头，清空数据后存储
            dataBuffer.clear();
            dataBuffer.add(value);
            return;
        }
        if (type == 2) {//包尾部

        } else if (type == 1) {//中间包
            //存储单包
            dataBuffer.add(value);
            return;
        } else {//其他
            return;
        }

        //拼接长包数据
        byte[] byteData = concatPackets(dataBuffer);
        VPLogger.i("自动:" + "内容->" + " byteData=" + VpBleByteUtil.byte2HexForShow(byteData));
        EcgDetectResult ecgDetectResult = null;
        // A record that fails to parse is left out of the results, but currentIndex still moves
        // on, so one bad record does not stop the rest of the read.
        try {
            ecgDetectResult = parseEcgData(byteData);
            ecgResults.add(ecgDetectResult);
            VPLogger.i("自动:" + "ecg结果->" + "current_id=" + currentIndex + "," + "EcgDetectResult=" + ecgDetectResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentIndex++;
        // Each end packet triggers the next request, so the ids are read strictly in order, one at
        // a time.
        if (currentIndex < totalCount) {
            int currentId = ecgIds[currentIndex];
            requestEcgData(currentId);//取ids中的ID
            return;
        }
        ecgListener.readDataFinish(ecgResults);

        VPLogger.i("自动:" + "读取->" + "结束");
    }
}
