/*
 * A fixed-capacity circular queue whose put and take lock on the instance and return false or null
 * instead of blocking when full or empty. The flipped flag tells the two layouts apart: when it is
 * clear the queued items lie between readPos and writePos; when it is set the writer has wrapped,
 * and the items run from readPos to the end and then from index 0 up to writePos. reset discards
 * the contents by rewinding both positions.
 */
package com.elmeno.uhf.lib.serialport;

public class RingBuffer<Item>{
        int i = 0;
        private Item[] buffer=null;
        private int writePos=0;
        private int readPos=0;
        private boolean flipped = false;
        private Item[] debug = (Item[])new Object[1048576];

        public RingBuffer(int capacity){
                buffer = (Item[])new Object[capacity];
        }

        public synchronized void reset() {
                writePos=0;
                readPos=0;
                flipped=false;
        }

        public synchronized int size() { return buffer.length; }
        /**
         * Unflipped, the count is writePos - readPos; flipped, it also counts the tail. For
         * example, with capacity 4, readPos 2, writePos 1 and flipped set, it gives 4 - 2 + 1 = 3.
         */
        public int available(){ return ! flipped ? writePos - readPos : size() - readPos + writePos; }
        public int remainingCapacity(){ return ! flipped ? size() - writePos : readPos - writePos; }

        public boolean put(Item x){
                synchronized(this){
                        if (!flipped) {
                                // The writer wraps only when it needs room at the end, so writePos
                                // may equal size() while unflipped.
                                if (writePos == size()) {
                                        writePos = 0;
                                        flipped = true;
                                        if (readPos > 0)
                                                buffer[writePos ++] = x;
                                        else
                                                return false;
                                } else {
                                        buffer[writePos ++] = x;
                                }

                        } else {
                                // After wrapping, the writer may fill slots only up to readPos;
                                // writePos == readPos means the buffer is full.
                                if (writePos < readPos)
                                        buffer[writePos ++] = x;
                                else
                                        return false;
                        }

                        return true;
                }
        }

        public Item take(){
                synchronized(this){
                        if (!flipped){
                                if (readPos < writePos) {
                                        return buffer[readPos++];
                                }
                        } else {
                                // The reader mirrors the writer: reaching the end of the array
                                // wraps readPos to 0 and clears flipped, and at that point slot 0
                                // holds data only if writePos > 0.
                                if (readPos == size()) {
                                        readPos = 0;
                                        flipped = false;
                                        if (writePos > 0)
                                                return buffer[readPos++];
                                        else
                                                return null;
                                } else {
                                        return buffer[readPos++];
                                }
                        }

                        return null;
                }
        }
}
