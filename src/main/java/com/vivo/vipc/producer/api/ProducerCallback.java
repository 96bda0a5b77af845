package com.vivo.vipc.producer.api;

import com.vivo.vipc.common.database.api.DatabaseActionCallBack;

/** A producer's listener on the database actions it runs (modules and notifications). */
public interface ProducerCallback extends DatabaseActionCallBack {
}
