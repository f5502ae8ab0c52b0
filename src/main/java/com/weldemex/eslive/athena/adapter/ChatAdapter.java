/*
 * Shows chat messages in a RecyclerView, one item_chat_message row per ChatMessageEntity kept in a
 * list that only grows through insert. Binding builds each row's text from an optional role badge,
 * the sender name in green HTML and the message, and picks the text width by send state. A row
 * whose message is not sent shows an error icon, and a tap on it is passed with the entity to the
 * SendError callback set through injectErrorClick.
 */
package com.weldemex.eslive.athena.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldemex.eslive.R;
import com.weldemex.eslive.athena.entity.ChatMessageEntity;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatItem> {

    private Context                mContext;
    private List<ChatMessageEntity> mList;
    private SendError               mSendError;

    private int mChatTextItemMaxWidth;
    private int screenWidth;

    public ChatAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Width left for an unsent message beside its error icon: screen width minus the row
        // padding on both sides, the icon and its left padding; for example 1080 − 2×24 − 48 − 12
        // = 972 pixels.
        mChatTextItemMaxWidth = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.chat_message_padding) * 2
                - context.getResources().getDimensionPixelSize(R.dimen.chat_message_send_error) - context.getResources().getDimensionPixelSize
                (R.dimen.chat_message_send_error_left_padding);
    }

    public void injectErrorClick(SendError sendError) {
        this.mSendError = sendError;
    }

    /**
     * Appends at the end with no duplicate check and rebinds every row, so the same entity
     * inserted twice shows as two rows.
     */
    public void insert(ChatMessageEntity entity) {
        mList.add(entity);
        notifyDataSetChanged();
    }

    @Override
    public ChatItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_message, parent, false);
        return new ChatItem(view);
    }

    @Override
    public void onBindViewHolder(ChatItem holder, int position) {
        final ChatMessageEntity chatMessageEntity = mList.get(position);

        // A message with no role gets no badge, and its text starts directly with the coloured
        // name.
        if (TextUtils.isEmpty(chatMessageEntity.role)) {
            holder.role.setVisibility(View.GONE);
            holder.role.setText(chatMessageEntity.role);
            holder.content.setText(Html.fromHtml(addNameColor(chatMessageEntity.name)));
            holder.content.append(chatMessageEntity.message);

        } else {
            holder.role.setVisibility(View.VISIBLE);
            // Labelled roles open the text with a run of spaces before the name, while an unknown
            // role hides the badge and starts from empty text.
            if ("teacher".equals(chatMessageEntity.role)) {
                holder.role.setText("主讲");
                holder.role.setBackgroundResource(R.drawable.bg_chat_teacher_title);
                holder.content.setText("         ");
            } else if ("assistant".equals(chatMessageEntity.role)) {
                holder.role.setText("助教");
                holder.role.setBackgroundResource(R.drawable.bg_chat_assistant_title);
                holder.content.setText("         ");
            } else if ("guest".equals(chatMessageEntity.role)) {
                holder.role.setText("老师");
                holder.role.setBackgroundResource(R.drawable.bg_chat_assistant_title);
                holder.content.setText("         ");
            } else {
                holder.role.setVisibility(View.GONE);
                holder.content.setText("");
            }

            holder.content.append(Html.fromHtml(addNameColor(chatMessageEntity.name)));
            holder.content.append(chatMessageEntity.message);
        }
        if (chatMessageEntity.isSend()) {
            holder.content.setMaxWidth(screenWidth);
        }
        // 发送失败
        else {
            holder.content.setMaxWidth(mChatTextItemMaxWidth);

            // The listener closes over this row's entity and rebinding replaces it; mSendError is
            // read at tap time, so injectErrorClick may be called after rows are bound.
            holder.error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSendError != null) {
                        mSendError.sendAgain(v, chatMessageEntity);
                    }
                }
            });
        }
        // Set on every bind, so a recycled holder never keeps the icon state of the row it showed
        // before.
        holder.error.setVisibility(chatMessageEntity.isSend() ? View.GONE : View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static final class ChatItem extends RecyclerView.ViewHolder {
        ImageView error;
        TextView  content;
        TextView  role;

        public ChatItem(View itemView) {
            super(itemView);
            role = itemView.findViewById(R.id.tv_role);
            content = itemView.findViewById(R.id.tv_content);
            error = itemView.findViewById(R.id.iv_error);
        }
    }

    private String addNameColor(String name) {
        // Wraps the name in a green font tag followed by a full-width colon for Html.fromHtml; a
        // null name comes out as the text null.
        return String.format("<font color='#03c777'>%s：</font>", name);
    }

    public interface SendError {
        void sendAgain(View view, ChatMessageEntity entity);
    }
}
