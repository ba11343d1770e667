package fluido14;

/**
 * Thread that moves the canvas on the messages sent by putMsg: 0 stops it, 1 makes one step and 2
 * makes it run, one step every dt. It starts stopped.
 */
public class Hilo extends Thread {
   FluidoApplet14 parent;
   int msg=0;

   public Hilo(FluidoApplet14 padre) {
      parent = padre;
   }

   synchronized void putMsg(int msg) {
      this.msg=msg;
      notify();
   }

   public void run() {
      try {
         while(true){
            int m;
            synchronized(this){
               while(msg==0) wait();
               m=msg;
               if(m==1) msg=0; //un solo paso
            }
            // mover runs outside the lock, so its own putMsg(0) at the end of a run can't block.
            parent.canvas.mover();
            if(m==2) sleep((long)(parent.canvas.dt*1000));
         }
      } catch(InterruptedException e) {}
   }
}
