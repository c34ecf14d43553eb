/*
 * Client side of a line-based socket protocol that saves, deletes and fetches per-user submissions
 * on a server, with Swing dialogs for each confirmation and result. Channels live in a static
 * table keyed by name, so getClientChannel hands out one shared instance per name and the
 * constructor registers it. saveText, deleteText and loadText each open a fresh socket to the
 * stored address and port, write a command word and its fields, wait briefly with waitReady for
 * the reply, then close everything. saveText sends the problem number last set by report or
 * setNUM, which stays -1 until then.
 */
package sydator;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JOptionPane;

/**
 * サーバにreport文を送るクラスです.
 */
public class ClientChannel {
  /**
   * Instance fields IP_Address and port are initialised from these values, and the constructor
   * then replaces both with its own arguments.
   */
  public static String IP_ADDRESS = "";
  public static int PORT = 8081;

  /**
   * サーバの情報を指定します。
   * @param   ip_addr サーバのIPアドレス
   * @param    port   サーバのポート
   */
  public static void setAddress(String ip_addr, int port) {
    IP_ADDRESS = ip_addr;
    PORT = port;
  }

  private static ClientChannel channel = null;
  /**
   * Registry of channels by name; the constructor puts each new instance here, so a later channel
   * with the same name would replace the earlier entry.
   */
  private static Hashtable<String,ClientChannel> table = new Hashtable<String,ClientChannel>();

  /**
   * 引数のnameの接続チャンネルを返します。
   * このnameの接続チャンネルを生成していない場合は、nullを返します。
   * @param name 接続するprob_nameを指定します
   * @return ClientChannel インスタンス
   */
  public static ClientChannel
  getClientChannel(String name) {
    // Hashtable.get throws NullPointerException for a null name, unlike the five-argument
    // overload, which checks for null first.
    return table.get(name);
  }

  public static ClientChannel
  getClientChannel(String name,String smax_num,String ip_addr,String supload,String sdownload) {
    // The three numeric strings are parsed before any check, so a null or non-numeric value throws
    // NumberFormatException even when a channel for name already exists.
    return getClientChannel(name,Integer.parseInt(smax_num),ip_addr,Integer.parseInt(supload),Integer.parseInt(sdownload));
  }

  /**
   * 引数の情報と接続先を持つインスタンスを返します。
   * このnameの接続チャンネルをすでに生成している場合は、それを返し、以下の4つの引数は無視されます。
   * nameまたはip_addrが空の場合は、nullを返します。
   * @param name 接続するprob_nameを指定します
   * @param max_num 課題数を指定します
   * @param ip_addr 接続先のIPアドレスを指定します
   * @param upload 接続先のアップロードポートを指定します
   * @param download 接続先のダウンロードポートを指定します
   * @return ClientChannel インスタンス
   */
  public static ClientChannel
  getClientChannel(String name,int max_num,String ip_addr,int upload,int download) {
    // A null or empty name or address yields null rather than a channel, so callers must test the
    // result.
    if( name==null || name.length()==0) return null;
    if( ip_addr==null || ip_addr.length()==0) return null;
    ClientChannel ch = getClientChannel(name);
    // An existing channel wins: the max_num, address and ports passed here are ignored for it.
    if( ch != null ) return ch;
    return new ClientChannel(name,max_num,ip_addr,upload,download);
  }

  String IP_Address =ClientChannel.IP_ADDRESS;
  int port =ClientChannel.PORT;
  int upload=-1;
  int download=-1;
  String id = null;
  /**
   * Size of the deleteText picker, which lists problem numbers 1 to max_num.
   */
  int max_num = 20;
  /**
   * Problem number sent by saveText; -1 until report or setNUM sets it.
   */
  int num   = -1;
  boolean busy = false;
  String  name = null;

  /**
   * Private, so instances come only from getClientChannel; port is set to upload, so every socket
   * opened by this class connects to the upload port.
   */
  private ClientChannel(String name,int max_num,String ip_addr,int upload,int download) {
    this.name = name;
    this.max_num   = max_num;
    IP_Address  = ip_addr;
    this.upload = upload;
    port = upload;
    this.download = download;
    table.put(name,this);
  }

  /**
   * 課題番号を設定し、提出用の端末を生成します。
   * @param snum 課題番号を数値文字列で指定します
   */
  public void report(String snum,String source,String compileCommand,String runCommand) {
    // Integer.parseInt throws on a non-numeric snum, before any terminal is created.
    setNUM(snum);
    SubProcess.createTerminal(compileCommand,runCommand,source,this);
  }

  /**
   * 引数のNUMを設定します。
   * @param NUM 設定するNUMを正数で指定します
   */
  public void setNUM(int NUM) {
    this.num = NUM;
  }

  /**
   * 引数のNUMを設定します。
   * @param snum 設定するNUMを数値文字列で指定します
   */
  public void setNUM(String snum) {
    setNUM(Integer.parseInt(snum));
  }

  /**
   * 確認ダイアログを表示して、引数の3つのテキストをその長さとともにサーバに送信します。
   * サーバから受け取ったステータスに応じて、上書き確認やメッセージダイアログを表示します。
   */
  public void saveText(String source,String compile_text,String run_text) {
    // The first send uses mode NO; the same payload is sent again with mode YES only after the
    // user confirms a server prompt.
    String mode = "NO";
    // Lengths are char counts from String.length; the server needs them because the three texts
    // are written back to back with no separator.
    int source_len = source.length();
    int compile_len = compile_text.length();
    int run_len = run_text.length();
    String id = System.getProperties().getProperty("user.name");
    String prob_name = name;
    int problem_num = num;

    String msg =
    "ID："+id+"\n"+
    "科目："+prob_name+"\n"+
    "課題："+problem_num+"\n\n"+
    "送信しますか？";

    // OK_CANCEL dialogs return OK_OPTION, which has the same value as YES_OPTION, so the
    // YES_OPTION tests here match an OK click.
    int res = JOptionPane.showConfirmDialog(
    null, msg,
    "確認",
    JOptionPane.OK_CANCEL_OPTION,
    JOptionPane.QUESTION_MESSAGE);

    if (res == JOptionPane.YES_OPTION) {
      String err_msg = sendText(mode,id,problem_num,source_len,source,compile_len,compile_text,run_len,run_text);
      // The server answers OVER WRITE? when a report already exists, and a line starting with !
      // for other warnings; both get a second confirmation before the YES resend, and a cancel
      // shows a notice and ends the method.
      if(err_msg.equals("OVER WRITE?")){
        res = JOptionPane.showConfirmDialog(
        null,
        "既存レポートを上書きしますか？\n実行確認をお願いします",
        "上書確認",
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE);
        if(res == JOptionPane.YES_OPTION){
          err_msg = sendText("YES",id,problem_num,source_len,source,compile_len,compile_text,run_len,run_text);
        }else{
          JOptionPane.showMessageDialog(
          null,
          "課題" + problem_num + "の上書き提出をキャンセルしました\n",
          "報告",
          JOptionPane.WARNING_MESSAGE);
          return;
        }
      }else if(err_msg.startsWith("!")){
        msg = err_msg + "\n確認をお願いします";
        res = JOptionPane.showConfirmDialog(
        null, msg,
        "確認",
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE);
        if(res == JOptionPane.YES_OPTION){
          err_msg = sendText("YES",id,problem_num,source_len,source,compile_len,compile_text,run_len,run_text);
        }else{
          JOptionPane.showMessageDialog(
          null,
          "課題" + problem_num + "の提出をキャンセルしました\n",
          "報告",
          JOptionPane.WARNING_MESSAGE);
          return;
        }
      }
      // the answer to a confirmed resend is reported like that of a first send
      if( err_msg.equals("OK") ) {
        msg = "課題" + problem_num + "の提出を終了しました\n";
        JOptionPane.showMessageDialog(
        null,
        msg,
        "報告",
        JOptionPane.INFORMATION_MESSAGE);
      }else{
        msg = "課題" + problem_num + "の提出ができません\n"+err_msg;
        JOptionPane.showMessageDialog(
        null,
        msg,
        "報告",
        JOptionPane.INFORMATION_MESSAGE);
      }
    }
  }

  public String sendText(String mode,String id,String sproblem_num,int source_len,String source,int compile_len,String compile_text,int run_len,String run_text) {
    // A non-numeric problem number throws NumberFormatException before any connection is made.
    int problem_num = Integer.parseInt(sproblem_num);
    return sendText(mode,id,problem_num,source_len,source,compile_len,compile_text,run_len,run_text);
  }

  /**
   * Returns the server's reply line, or <<Failure>> when no reply arrives within the waitReady
   * window or an exception has been shown as an error dialog.
   */
  public String sendText(String mode,String id,int problem_num,int source_len,String source,int compile_len,String compile_text,int run_len,String run_text) {
    String NOT_SENT = "<<Failure>>";
    Socket socket = null;
    BufferedReader br = null;
    PrintWriter pw = null;
    String ret_line=NOT_SENT;

    try {
      socket = new Socket(IP_Address, port);
      br = createReader(socket);
      pw = createWriter(socket);
      boolean b = false;
      if (pw != null && br != null) {
        // Request layout: SAVE, mode, id, problem number, then each length on its own line
        // followed by that text with no trailing newline, so the next length comes straight after
        // the text.
        pw.println("SAVE");
        pw.println(mode);
        pw.println(id);
        pw.println(problem_num);
        pw.println(source_len);
        pw.print(source);
        pw.println(compile_len);
        pw.print(compile_text);
        pw.println(run_len);
        pw.print(run_text);
        pw.flush();
        // Gives up after about two seconds with an error dialog, leaving ret_line as <<Failure>>.
        b= waitReady(br);
        if(b){
          ret_line = br.readLine();
          // Streams are set to null after closing so the finally block does not close them a
          // second time.
          pw.close();
          pw = null;
          br.close();
          br = null;
          socket.close();
          socket = null;
          return ret_line;
        }
      }
      return ret_line;
    }catch (Exception ex) {
        JOptionPane.showMessageDialog(
      null, "送信失敗しました\n",
      "エラー",
      JOptionPane.ERROR_MESSAGE);
        ex.printStackTrace();
    }finally{
      // Errors while closing are only printed; they do not change the returned value.
      try {
        if(br != null){
          br.close();
          br = null;
        }
        if(pw != null){
          pw.close();
          pw = null;
        }
        if(socket != null){
          socket.close();
          socket = null;
        }
      }catch(IOException ie) {
        ie.printStackTrace();
      }
    }
    return ret_line;
  }

  public void deleteText(){
    String id = System.getProperties().getProperty("user.name");
    String prob_name = name;
    // Choices are the strings 1 to max_num; for max_num 3 the list is 1, 2, 3, with 1 preselected.
    String[] problem_nums = new String[max_num];
    for(int i=0;i<max_num;i++){
      problem_nums[i] = (i+1)+"";
    }
    Object selectedValue = JOptionPane.showInputDialog(null,
    "課題番号を選択してください","選択",JOptionPane.QUESTION_MESSAGE,null,problem_nums,problem_nums[0]);

    // Null means the input dialog was cancelled or closed, so nothing is sent.
    if(selectedValue!=null){
      int problem_num = Integer.parseInt(selectedValue.toString());

      String msg =
      "ID："+id+"\n"+
      "科目："+prob_name+"\n"+
      "課題："+problem_num+"\n\n"+
      "削除しますか？";

      int res = JOptionPane.showConfirmDialog(
      null, msg,
      "確認",
      JOptionPane.OK_CANCEL_OPTION,
      JOptionPane.WARNING_MESSAGE);

      if (res == JOptionPane.YES_OPTION) {
        // Any reply other than OK, including <<Failure>>, is shown to the user next to the problem
        // number.
        String del_bck = delText(id,problem_num);
        if( del_bck.equals("OK") ) {
          msg = "課題" + problem_num + "の削除を終了しました\n";
          JOptionPane.showMessageDialog(
          null,
          msg,
          "報告",
          JOptionPane.WARNING_MESSAGE);
        }else{
          msg = "課題" + problem_num + "は削除できません\n"+del_bck;
          JOptionPane.showMessageDialog(
          null,
          msg,
          "報告",
          JOptionPane.WARNING_MESSAGE);
        }
      }
    }
  }

  /**
   * Same connect, write, wait and read pattern as sendText, with a DELETE request made of the id
   * and problem number.
   */
  public String delText(String id,int problem_num)
  {
    String NOT_SENT = "<<Failure>>";
    Socket socket = null;
    BufferedReader br = null;
    PrintWriter pw = null;
    String ret_line=NOT_SENT;

    try {
      socket = new Socket(IP_Address, port);
      br = createReader(socket);
      pw = createWriter(socket);
      boolean b = false;
      if (pw != null && br != null) {
        pw.println("DELETE");
        pw.println(id);
        pw.println(problem_num);
        pw.flush();
        b= waitReady(br);
        if(b){
          ret_line = br.readLine();
          pw.close();
          pw = null;
          br.close();
          br = null;
          socket.close();
          socket = null;
          return ret_line;
        }
      }
      return ret_line;
    }catch (Exception ex) {
        JOptionPane.showMessageDialog(
      null, "削除失敗しました\n",
      "エラー",
      JOptionPane.ERROR_MESSAGE);
        ex.printStackTrace();
    }finally{
      try {
        if(br != null){
          br.close();
          br = null;
        }
        if(pw != null){
          pw.close();
          pw = null;
        }
        if(socket != null){
          socket.close();
          socket = null;
        }
      }catch(IOException ie) {
        ie.printStackTrace();
      }
    }
    return ret_line;
  }

  /**
   * Returns false when the server gives no reply in time, the user declines overwriting the saved
   * file, or an exception occurs; otherwise true.
   */
  public boolean loadText()
  {
    String sendBytes = "LOAD";
    String response  = "";
    Socket socket = null;
    BufferedReader br = null;
    PrintWriter pw = null;
    PrintWriter bw = null;

    String work_dir = System.getProperties().getProperty("user.dir");
    String id = System.getProperties().getProperty("user.name");
    String prob_name = name;

    String msg =
    "ID："+id+"\n"+
    "科目："+prob_name+"\n"+
    "課題を受信しますか？";

    int res = JOptionPane.showConfirmDialog(
    null, msg,
    "確認",
    JOptionPane.OK_CANCEL_OPTION,
    JOptionPane.QUESTION_MESSAGE);

    if (res == JOptionPane.YES_OPTION) {
      try {
        socket = new Socket(IP_Address, port);
        br = createReader(socket);
        pw = createWriter(socket);
        boolean b = false;
        if (pw != null && br != null) {
          pw.println(sendBytes);
          pw.println(id);
          pw.flush();
          b= waitReady(br);
          if(b){
          String n_line = br.readLine();
          // The first reply line is a count: 0 skips reading and leaves response empty, and any
          // other value only sizes the buffer.
          if(!n_line.equals("0")){
            int n = Integer.parseInt(n_line);
            // Capacity is clamped to 0..8192, so a negative count gives 0 and 20000 gives 8192.
            StringBuffer all_line = new StringBuffer(n < 0 ? 0 : Math.min(n, 8192));
            // Lines are read until <<END>>, end of stream, or a pause longer than the waitReady
            // window; readLine strips line terminators and each line gets a single newline back.
            while (waitReady(br)) {
              String line = br.readLine();
              if (line == null || (line.length() == 7 && line.equals("<<END>>"))) {
                break;//リストの終了
              } else {
                all_line.append(line);
                all_line.append('\n');
              }
            }
            String resTmp = all_line.toString();
            // Drops the final newline appended after the last line.
            response = resTmp.substring(0,resTmp.length()-1);
          }

            // 改行コードを CRLF に揃える
            String crlf_text="";
            int i = 0;
            int lf=0;
            // Each newline not already preceded by a carriage return becomes CRLF; for example
            // a\nb\r\nc becomes a\r\nb\r\nc, and text after the last newline is copied unchanged.
            while ( true ) {
              lf = response.indexOf("\n", i);
              if( lf != -1){
                String tmp = crlf_text + response.substring(i,lf);
                // startsWith with offset length-1 tests the last character; for an empty tmp the
                // offset is -1, which returns false, so an empty line still gets CRLF.
                if(tmp.startsWith("\r", tmp.length()-1)){
                  crlf_text = tmp + "\n";
                }else{
                  crlf_text = tmp + "\r\n";
                }
                i = lf + 1;
                continue;
              }else{
                if(response.length()>i)crlf_text = crlf_text + response.substring(i);
                break;
              }
            }
            response = crlf_text;

            // Saved in the working directory as name_id.html, written through createWriter(File)
            // in SJIS.
            File f = new File(work_dir, prob_name + "_" + id + ".html");
            if(f.isFile()){
              msg = "過去に受信したと思われるファイルが存在します\n"+
              " ファイル名："+f.toString()+"\n上書きしますか？";
              res = JOptionPane.showConfirmDialog(
              null, msg,
              "確認",
              JOptionPane.OK_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE);
              if (res != JOptionPane.YES_OPTION) {
                return false;
              }
              // The old file is removed and recreated so the write starts from an empty file.
              f.delete();
            }
            f.createNewFile();
            bw = createWriter(f);
            bw.print(response);
            bw.close();
            bw = null;
            msg = "ファイルを保存しました\n"+
            " ファイル名："+f.toString();
            JOptionPane.showMessageDialog(
            null, msg,
            "報告",
            JOptionPane.INFORMATION_MESSAGE);

            // Network streams are closed only after the file is saved, and set to null so the
            // finally block skips them.
            pw.close();
            pw = null;
            br.close();
            br = null;
            socket.close();
            socket = null;
          }else{
            return false;
          }
        }
      }catch (Exception ex) {
          JOptionPane.showMessageDialog(
        null, "受信失敗しました\n",
        "エラー",
        JOptionPane.ERROR_MESSAGE);
          ex.printStackTrace();
          return false;
      }finally{
        try {
          if(br != null){
          br.close();
          br = null;
          }
          if(pw != null){
            pw.close();
            pw = null;
          }
          if(socket != null){
            socket.close();
            socket = null;
          }
          // bw is still open here only if writing the file failed part way.
          if(bw != null){
            bw.close();
            bw = null;
          }
        }catch(IOException ie) {
          ie.printStackTrace();
        }
      }
    }
    return true;
  }

  /**
   * 現在時刻を "yyyy/MM/dd HH:mm:ss" 形式の文字列で返します。
   * @return 現在時刻の文字列
   */
  public String getTimeStump() {
    // Uses the default time zone; MONTH is zero based, hence the +1 below.
    Calendar cal = Calendar.getInstance(TimeZone.getDefault(),Locale.JAPAN);
    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH) + 1;
    int day   = cal.get(Calendar.DAY_OF_MONTH);
    int amType   = cal.get(Calendar.AM_PM);
    // HOUR runs 0 to 11 and is combined with AM_PM below to build a 24-hour value.
    int hours = cal.get(Calendar.HOUR);
    int minute = cal.get(Calendar.MINUTE);
    int second = cal.get(Calendar.SECOND);

    String sDate   = "";
    String sMonth  = "";
    String sDay    = "";
    String sMinute = "";
    String sHour   = "";
    String sSecond = "";

    if(month < 10){
      sMonth = "0" + month;
    }else{
      sMonth = month + "";
    }
    if(day < 10){
      sDay = "0"+day;
    }else{
      sDay = day+"";
    }
    // AM hours below 10 are zero padded; PM adds 12, so 3 PM (HOUR 3) gives 15 and noon (HOUR 0)
    // gives 12.
    if( (amType == Calendar.AM) && (hours < 10) ){
      sHour = "0" + hours;
    }else if( (amType == Calendar.AM) && (hours >= 10) ){
      sHour = hours + "";
    }else{
      sHour = (12 + hours + "");
    }
    if(minute < 10){
      sMinute = "0" + minute;
    }else{
      sMinute = minute + "";
    }
    if(second < 10){
      sSecond = "0" + second;
    }else{
      sSecond = second + "";
    }
    // For example month 3, day 5 and 3:07:09 PM give year/03/05 15:07:09.
    sDate = year + "/" + sMonth + "/" + sDay + " " + sHour + ":" + sMinute + ":" + sSecond;
    return sDate;
  }

  BufferedReader createReader(File f)throws IOException{
    FileInputStream fi = new FileInputStream(f);
    // JISAutoDetect lets the decoder pick among Japanese encodings from the bytes themselves.
    InputStreamReader read = new InputStreamReader(fi, "JISAutoDetect");
    return new BufferedReader(read);
  }

  BufferedReader createReader(Socket sk)throws IOException{
    // Socket text uses the platform default charset, as does createWriter(Socket).
    return new BufferedReader(new InputStreamReader(sk.getInputStream()));
  }

  BufferedReader createReader(String str)throws IOException{
    // getBytes and the reader both use the platform default charset.
    ByteArrayInputStream bais = new ByteArrayInputStream( str.getBytes() );
    return new BufferedReader(new InputStreamReader(bais));
  }

  PrintWriter createWriter(File f)throws IOException{
    FileOutputStream fo = new FileOutputStream(f);
    // Files are written in SJIS, which is how loadText stores the received text.
    OutputStreamWriter write = new OutputStreamWriter(fo, "SJIS");
    return new PrintWriter(write);
  }

  PrintWriter createWriter(Socket sk)throws IOException{
    return new PrintWriter(new OutputStreamWriter(sk.getOutputStream()));
  }

  boolean waitReady(BufferedReader br)throws Exception{
    return waitReady(br,20);
  }

  /**
   * Polls ready every 100 ms; with timeout 20 the check fails once time reaches 21, so the caller
   * waits about 2.1 seconds before the error dialog and false.
   */
  boolean waitReady(BufferedReader br,int timeout)throws Exception{
    int interval = 100;
    int time = 0;
    while ( !br.ready() ) {
      if ( timeout < time  ) {
        JOptionPane.showMessageDialog(
        null,
        "サーバが応答しません\n",
        "エラー",
        JOptionPane.ERROR_MESSAGE);
        return false;
      }
      Thread.sleep( interval );
      time++;
    }
    return true;
  }
}
