/*
 * Shows a live room's chat list and input box, and sends typed text through AthenaChatPresenter.
 * Entry params come from the argument bundle in onCreate, views are bound in onCreateView, and the
 * presenter, adapter and send button are wired in onActivityCreated. The connection state set
 * through setConnectState decides whether text is actually sent. Every non-blank message is still
 * added to the list, marked as sent or not, and unsent ones can be resent from the adapter's
 * callback. Incoming messages and ban or release calls update the list and the input controls.
 */
package com.weldemex.eslive.athena.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldemex.eslive.R;
import com.weldemex.eslive.athena.adapter.ChatAdapter;
import com.weldemex.eslive.athena.contract.IMMessageListContract;
import com.weldemex.eslive.athena.entity.ChatMessageEntity;
import com.weldemex.eslive.athena.entity.EntryParams;
import com.weldemex.eslive.athena.presenter.AthenaChatPresenter;
import com.weldemex.eslive.athena.util.LiveImClient;

public class AthenaMessageListFragment extends Fragment implements IMMessageListContract.View {

    /**
     * Bundle key shared by newInstance and onCreate for the serialized entry params.
     */
    private static final String ENTRY_PARAMS = "entry_params";
    /**
     * 输入框最大输入字数
     */
    private final static int INPUT_MAX_LENGTH = 200;

    private RecyclerView mMessageListView;
    private EditText mInputMessage;
    private TextView mEmptyText;
    private ImageView mBan;
    private ChatAdapter mChatAdapter;
    private InputMethodManager imm;
    private EntryParams mEntryParams;
    private Button mSend;
    /**
     * Last value passed to setConnectState; only 1 allows sending, and the default 0 keeps
     * messages local until that call.
     */
    private int mNetworkState;
    private IMMessageListContract.Presenter mPresenter;

    public static AthenaMessageListFragment newInstance(EntryParams entryParams) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ENTRY_PARAMS, entryParams);
        AthenaMessageListFragment fragment = new AthenaMessageListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to come from newInstance, which stores the entry params in the
        // arguments.
        mEntryParams = (EntryParams) getArguments().getSerializable(ENTRY_PARAMS);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.athena_live_message_list_fragment, container, false);
        mMessageListView = (RecyclerView) view.findViewById(R.id.rv_message_list);
        mInputMessage = (EditText) view.findViewById(R.id.et_send_content);
        mSend = (Button) view.findViewById(R.id.btn_send);
        mBan = (ImageView) view.findViewById(R.id.iv_unsend);
        mEmptyText = (TextView) view.findViewById(R.id.tv_empty_text);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter uses the chat conversation number from the entry params, which is a
        // separate getter from the conversation number used for joining.
        mPresenter = new AthenaChatPresenter(this,
                LiveImClient.getIMClient(getActivity()), mEntryParams.getChatConversationNo());
        mChatAdapter = new ChatAdapter(getActivity());
        mChatAdapter.injectErrorClick(mSendError);
        mMessageListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMessageListView.setAdapter(mChatAdapter);
        // InputFilter.LengthFilter truncates anything longer than 200 characters, including pasted
        // text.
        mInputMessage.setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(INPUT_MAX_LENGTH)});
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input shows a toast and returns before anything is
                // cleared; otherwise the untrimmed text is sent, but only when the state is 1.
                if (TextUtils.isEmpty(mInputMessage.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "发送内容不能为空", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    if (mNetworkState == 1) {
                        mPresenter.sendMessage(mInputMessage.getText().toString());
                    }
                }
                mEmptyText.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(mInputMessage.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Built whether or not a send happened, and its first argument records that
                // outcome. For example, state 0 gives false, which leaves the message available
                // for the resend callback. It reads the text before the input box is cleared
                // below.
                final ChatMessageEntity chatMessageEntity = new ChatMessageEntity(
                        (mNetworkState == 1),
                        mEntryParams.getCurrentRole(),
                        mEntryParams.getClientName(),
                        mInputMessage.getText().toString(),
                        System.currentTimeMillis());
                // The insert runs 250 ms later on the UI thread, using the final entity captured
                // here, so clearing the input afterwards does not change it.
                mEmptyText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mChatAdapter.insert(chatMessageEntity);
                        scrollToBottom();
                    }
                }, 250);
                mInputMessage.setText("");
            }
        });
    }

    @Override
    public void receiver(ChatMessageEntity messageEntity) {
        mEmptyText.setVisibility(View.GONE);
        mChatAdapter.insert(messageEntity);
        scrollToBottom();
    }

    @Override
    public void ban() {
        mInputMessage.setHint(R.string.chat_student_ban_hint);
        mInputMessage.setText("");
        mInputMessage.setEnabled(false);
        mBan.setVisibility(View.VISIBLE);
        mSend.setVisibility(View.GONE);
    }

    @Override
    public void allBan() {
        mInputMessage.setHint(R.string.chat_all_ban_hint);
        mInputMessage.setText("");
        mInputMessage.setEnabled(false);
        mBan.setVisibility(View.VISIBLE);
        mSend.setVisibility(View.GONE);
    }

    @Override
    public void relieve() {
        mInputMessage.setHint(R.string.chat_input_hint);
        mInputMessage.setEnabled(true);
        mBan.setVisibility(View.GONE);
        mSend.setVisibility(View.VISIBLE);
    }

    @Override
    public void setConnectState(int connectState) {
        mNetworkState = connectState;
    }

    /**
     * 列表自动滚动到最底部
     */
    private void scrollToBottom() {
        mMessageListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMessageListView.scrollToPosition(mChatAdapter.getItemCount() - 1);
            }
        }, 100);
    }

    /**
     * Returns an array holding only the send button's id.
     */
    public int[] getTouchViewIds() {
        return new int[]{R.id.btn_send};
    }

    /**
     * With state 1, it resends the stored text, marks the entity as sent and hides the given view;
     * otherwise it shows a toast and leaves the entity unsent.
     */
    private ChatAdapter.SendError mSendError = new ChatAdapter.SendError() {
        @Override
        public void sendAgain(View view, ChatMessageEntity chatMessageEntity) {
            if (mNetworkState == 1) {
                mPresenter.sendMessage(chatMessageEntity.getMessage());
                chatMessageEntity.setSend(true);
                view.setVisibility(View.GONE);
            } else {
                Toast.makeText(getActivity(), "网络尚未连接", Toast.LENGTH_SHORT).show();
            }
        }
    };

}
