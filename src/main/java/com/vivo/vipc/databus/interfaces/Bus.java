package com.vivo.vipc.databus.interfaces;

/** One end of the data bus (client CallProxy or ServerProxy); it stops listening on unRegister. */
public interface Bus {
    void unRegister();
}
