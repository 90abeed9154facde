package com.evmero.protocol.model.datas;

/** A half-hour summary record of the band; the service only collects these. */
public class OriginHalfHourData {
}
