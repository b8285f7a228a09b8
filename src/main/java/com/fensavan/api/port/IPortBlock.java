package com.fensavan.api.port;

/**
 * MultiBlockSystem組み込みポート BlockEntity が実装するインターフェース
 */
public interface IPortBlock {
    /**
     * Gives the IPortType that holds this port's category and base capacity.
     */
    IPortType getPortType();
}
