package com.vivo.vipc.producer.api;

/** Set on ProducerManager by a producer app that wants to hear of its abnormal situations. */
public interface ProduceExceptionHandler {
}
