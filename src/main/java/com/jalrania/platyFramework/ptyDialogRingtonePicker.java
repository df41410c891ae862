/*
 * Shows the device's ringtones in ptyDialog's list mode, with single-selection checkboxes and a
 * play/pause icon that previews each sound through one shared MediaPlayer. The constructor loads
 * the ringtones into a list of string maps with keys title, uri, checked and playing, then checks
 * the entry whose URI matches the given default. The adapter reads those maps to draw rows, writes
 * clicks back into them, and calls notifyDataSetChanged to redraw. The chosen title and URI are
 * kept for the getters, and stopSound resets the player.
 */
package com.jalrania.platyFramework;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ptyDialogRingtonePicker extends ptyDialog {
    /**
     * A single player serves every row, so starting a preview replaces whatever was playing
     * before.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The flags use the strings "1" and "0"; the adapter compares against "1" to decide the
     * checkbox state and the icon.
     */
    private ArrayList<HashMap<String, String>> ringtones = new ArrayList<HashMap<String, String>>();
    /**
     * Stays empty until the user checks a row; the default marked by setDefaultSound does not fill
     * these fields.
     */
    private  String selectedRingtoneTitle = "";
    private  String selectedRingtoneUri = "";
    private ArrayList<ringtoneViewHolder> vHolders = new ArrayList<ringtoneViewHolder>();

    /**
     * The adapter is assigned before show(), so the base onCreate takes the list branch. Ringtones
     * load synchronously here, and loading must come before setDefaultSound, which scans the
     * loaded list.
     */
    public ptyDialogRingtonePicker(@NonNull Context context, @LayoutRes int contentViewId, final String title, String defaultSoundUri) {
        super(context, contentViewId);

        adapter = new ringtoneListAdapter();
        this.title = title;

        reloadSystemRingtones();
        setDefaultSound(defaultSoundUri);
    }

    /**
     * Each ringtone URI is built as the cursor's URI column plus "/" plus its id; for example, id
     * 12 is appended as "/12". This gives the per-sound form that setDefaultSound and the player
     * use.
     */
    public static ArrayList<HashMap<String, String>> getRingtones(Context context) {
        ArrayList<HashMap<String, String>> ringtones = new ArrayList<HashMap<String, String>>();
        RingtoneManager manager = new RingtoneManager(context);

        ringtones.clear();

        manager.setType(RingtoneManager.TYPE_RINGTONE);

        Cursor cursor = manager.getCursor();

        // Every cursor row becomes one map that starts out unchecked and not playing.
        while (cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            String id = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);

            HashMap<String, String> mapData = new HashMap<String, String>();

            mapData.put("title", title);
            mapData.put("uri", uri + "/" + id);
            mapData.put("checked", "0");
            mapData.put("playing", "0");

            ptyLog.ptyDebug("ptyDialogRingtonePicker::getRingtones() title = " + title + ", uri = " + mapData.get("uri"));

            ringtones.add(mapData);
        }
        cursor.close();

        return ringtones;
    }

    public String getSelectedRingtoneTitle() {
        return selectedRingtoneTitle;
    }

    public String getSelectedRingtoneUri() {
        return selectedRingtoneUri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base setup runs first; afterwards Cancel, Yes and No are forced hidden, so at most
        // the OK button remains. The ringtone lookups that follow only feed the debug log.
        super.onCreate(savedInstanceState);

        final Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        final Uri defaultRingtoneUri2 = Uri.parse("android.intent.extra.ringtone.EXISTING_URI");
        final Ringtone ringtoneInfo = RingtoneManager.getRingtone(context, defaultRingtoneUri);
        final Ringtone ringtoneInfo2 = RingtoneManager.getRingtone(context, defaultRingtoneUri2);
        final String ringToneName = ringtoneInfo.getTitle(context);
        final String ringToneName2 = ringtoneInfo2.getTitle(context);

        ptyLog.ptyDebug("defaultRingtone = " + defaultRingtoneUri.toString());
        ptyLog.ptyDebug("defaultRingtone2 = " + defaultRingtoneUri2.toString());
        ptyLog.ptyDebug("ringtoneInfo = " + ringtoneInfo.toString());
        ptyLog.ptyDebug("ringtoneInfo2 = " + ringtoneInfo2.toString());
        ptyLog.ptyDebug("ringToneName = " + ringToneName);
        ptyLog.ptyDebug("ringToneName = " + ringToneName2);

        if (btnCancel != null) {
            btnCancel.setVisibility(View.GONE);
        }

        if (btnYes != null) {
            btnYes.setVisibility(View.GONE);
        }

        if (btnNo != null) {
            btnNo.setVisibility(View.GONE);
        }
    }

    private void reloadSystemRingtones() {
        ringtones = getRingtones(context);
    }

    private void setDefaultSound(String defaultSoundUri) {
        for (int i = 0; i < ringtones.size(); i++) {
            HashMap<String, String> item = ringtones.get(i);

            // Matches the full "uri/id" string exactly; a default in any other form checks
            // nothing, and every entry that matches is checked.
            if (item.get("uri").equals(defaultSoundUri)) {
                item.put("checked", "1");
            }
        }
    }

    /**
     * reset() stops any preview and returns the player to its idle state, where a new data source
     * can be set.
     */
    public void stopSound() {
        mediaPlayer.reset();
    }

    /**
     * Caches a row's three child views in the row's tag, so recycled rows skip findViewById.
     */
    private class ringtoneViewHolder {
        CheckBox cb;
        ImageView iv;
        TextView tv;
    }

    private class ringtoneListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ringtones.size();
        }

        @Override
        public Object getItem(int position) {
            return ringtones.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HashMap<String, String> item = ringtones.get(position);
            ringtoneViewHolder vHolder;

            // A null convertView means no recycled row is available, so a new one is inflated;
            // otherwise the holder comes back from the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.pty_listitem_ringtone, null);
                vHolder = new ringtoneViewHolder();
                vHolder.iv = convertView.findViewById(R.id.iv);
                vHolder.tv = convertView.findViewById(R.id.tv);
                vHolder.cb = convertView.findViewById(R.id.cb);
                convertView.setTag(vHolder);

                vHolders.add(vHolder);
            } else
                vHolder = (ringtoneViewHolder) convertView.getTag();

            // The old listener is removed before setChecked; otherwise restoring a recycled row's
            // state would fire the previous row's listener and change the selection.
            vHolder.cb.setOnCheckedChangeListener(null);
            vHolder.cb.setChecked(item.get("checked").equals("1"));
            vHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only one ringtone can be checked at a time
                    for (int i = 0; i < ringtones.size(); i++) {
                        ringtones.get(i).put("checked", "0");
                    }

                    // Unchecking the checked row leaves every row unchecked but keeps the last
                    // selected title and URI in the fields, because only b == true updates them.
                    item.put("checked", b ? "1" : "0");

                    if (b) {
                        selectedRingtoneUri = item.get("uri");
                        selectedRingtoneTitle = item.get("title");
                    }

                    // Other rows' checkboxes have to be redrawn to show the cleared flags.
                    adapter.notifyDataSetChanged();
                }
            });
            vHolder.tv.setText(item.get("title"));

            final ringtoneViewHolder holder = vHolder;
            // Tapping the row checks its box; if the box is already checked, setChecked(true)
            // causes no change and the listener does not fire.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.cb.setChecked(true);
                }
            });

            // The icon reflects the playing flag: pause while that row's preview plays, play
            // otherwise.
            vHolder.iv.setImageResource(item.get("playing").equals("1") ? R.drawable.pty_icon_pause : R.drawable.pty_icon_play);
            vHolder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String uri = ringtones.get(position).get("uri");

                    ptyLog.ptyDebug("uri = " + uri);

                    Uri sound = Uri.parse(uri);

                    // A second tap on the playing row stops it; any other tap starts this row's
                    // preview.
                    if (item.get("playing").equals("1")) {
                        item.put("playing", "0");

                        mediaPlayer.reset();
                        adapter.notifyDataSetChanged();
                    } else {
                        // All playing flags are cleared so that, once the new sound is prepared,
                        // only its row shows the pause icon.
                        for (int i = 0; i < ringtones.size(); i++) {
                            ringtones.get(i).put("playing", "0");
                        }
                        // reset() is needed before setDataSource, because the player may still be
                        // prepared or playing a previous sound.
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                        try {
                            mediaPlayer.setDataSource(context, sound);
                            mediaPlayer.prepareAsync();
                            // The row is marked as playing only after preparation finishes, so its
                            // icon stays on play until the sound actually starts.
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mediaPlayer.start();
                                    mediaPlayer.setLooping(false);
                                    item.put("playing", "1");
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            // When playback ends on its own, the flag is cleared and the icon
                            // returns to play.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    item.put("playing", "0");

                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (IOException e) {
                            // If the data source cannot be set, the error is only printed, and the
                            // row stays in its play state.
                            e.printStackTrace();
                        }
                    }
                }
            });

            return convertView;
        }
    }
}
